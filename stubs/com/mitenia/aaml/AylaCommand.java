// Stand-in for the vendor SDK's device command base class.
package com.mitenia.aaml;

import com.google.gson.annotations.Expose;

public class AylaCommand {
    @Expose
    public String id;
    @Expose
    public String addr;
    @Expose
    public String valueString;
    @Expose
    public String valueType;
    public boolean isValid;

    public boolean isValid() {
        return isValid;
    }

    /** The command data that asks the device for the commanded property; null when it has none. */
    public String toGatewayGetPropertyCmdData() {
        return null;
    }
}
