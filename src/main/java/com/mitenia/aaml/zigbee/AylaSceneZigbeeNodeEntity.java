package com.mitenia.aaml.zigbee;

import com.google.gson.annotations.Expose;

import java.util.Arrays;

/**
 * Node class extracted from the scene object.
 */
public class AylaSceneZigbeeNodeEntity {

	/** dsn of this node */
	@Expose
	public String dsn;
	
	/** action for this node */
	@Expose
	public String action;
	
	/** Scene status for this node */
	@Expose
	public String status;
	
	/** scene error code for this node*/
	@Expose
	public String errorCode;

	/** time this node was acked at. */
	@Expose
	public String ackedAt;
	
	/** properties of this node */
	@Expose
	public AylaSceneZigbeeNodeProperty[] properties;

    /**
     * Lists every exposed field for logging. ackedAt stays the raw string as received. A null
     * properties array prints as "null", and each element prints through its own toString.
     */
    @Override
    public String toString() {
        final String NEW_LINE = System.getProperty("line.separator");
        StringBuilder result = new StringBuilder();
        result.append(getClass().getName() + " Object {" + NEW_LINE);
        result.append(" dsn: " + dsn + NEW_LINE);
        result.append(" action: " + action + NEW_LINE);
        result.append(" status: " + status + NEW_LINE);
        result.append(" errorCode: " + errorCode + NEW_LINE);
        result.append(" ackedAt: " + ackedAt + NEW_LINE);
        result.append(" properties: " + Arrays.toString(properties) + NEW_LINE);
        result.append("}");
        return result.toString();
    }

}
