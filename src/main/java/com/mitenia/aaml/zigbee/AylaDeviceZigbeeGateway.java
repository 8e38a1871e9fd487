package com.mitenia.aaml.zigbee;

import android.os.Handler;
import android.text.TextUtils;

import com.mitenia.aaml.AylaCommProxy;
import com.mitenia.aaml.AylaDatapoint;
import com.mitenia.aaml.AylaDeviceGateway;
import com.mitenia.aaml.AylaDeviceManager;
import com.mitenia.aaml.AylaNotify;
import com.mitenia.aaml.AylaProperty;
import com.mitenia.aaml.AylaReachability;
import com.mitenia.aaml.AylaRestService;
import com.mitenia.aaml.AylaSystemUtils;
import com.mitenia.aaml.models.AylaCryptoEncapData;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Zigbee Gateway device object.
 */
public class AylaDeviceZigbeeGateway extends AylaDeviceGateway {

    /** general */
    private static final String tag = AylaDeviceZigbeeGateway.class.getSimpleName();
    
    /** group object used to get the list of groups */
    @Expose
    public AylaGroupZigbee group;
    
    /** groups of this gateway */
    @Expose
    public AylaGroupZigbee[] groups;
    
    /** binding object used to get the list of bindings */
    @Expose
    public AylaBindingZigbee binding;
    
    /** bindings of this gateway */
    @Expose
    public AylaBindingZigbee[] bindings;
    
    /** scene object used to get the list of scenes */
    @Expose
    public AylaSceneZigbee scene;

    /** scenes of this gateway */
    @Expose
    public AylaSceneZigbee[] scenes;


    /**
     * constructor for class
     */
    public AylaDeviceZigbeeGateway() {
        // Without these, getGroups, getBindings and getScenes would throw a NullPointerException.
        // Those methods call through these fields, while the other wrappers call the object passed
        // in. Replacing a field with null breaks the matching list call.
        group = new AylaGroupZigbee();
        binding = new AylaBindingZigbee();
        scene = new AylaSceneZigbee();
    }

    @Override
    public String toString() {
        final String NEW_LINE = System.getProperty("line.separator");
        StringBuilder result = new StringBuilder();
        result.append(getClass().getName() + " Object {" + NEW_LINE);
        result.append(" productName: " + productName + NEW_LINE);
        result.append(" model: " + model + NEW_LINE);
        result.append(" dsn: " + dsn + NEW_LINE);
        result.append(" oemModel: " + oemModel + NEW_LINE);
        result.append(" connectedAt: " + connectedAt + NEW_LINE);
        result.append(" mac: " + mac + NEW_LINE);
        result.append(" lanIp: " + lanIp + NEW_LINE);
        result.append(" templateId: " + templateId + NEW_LINE);
        result.append(" registrationType: " + registrationType + NEW_LINE);
        result.append(" setupToken: " + setupToken + NEW_LINE);
        result.append(" registrationToken: " + registrationToken + NEW_LINE);
        result.append(" group: " + group + NEW_LINE);
        // Arrays.toString prints "null" for an array that was never filled, so the output stays
        // readable before any list call has populated these.
        result.append(" groups: " + Arrays.toString(groups) + NEW_LINE);
        result.append(" binding: " + binding + NEW_LINE);
        result.append(" bindings: " + Arrays.toString(bindings) + NEW_LINE);
        result.append("}");
        return result.toString();
    }

    /**
     *
     * Create a group.
     *
     * @param group
     *            group object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService createGroup(AylaGroupZigbee group, Map<String,Object> params) {
        // The parameter shadows the field, so the call goes to the caller's object, not the helper
        // made in the constructor. With no handler there is nothing to call back, so this overload
        // always asks for delayed execution. The caller then acts on the returned service object.
        return group.create(null, this, params, true);
    }

    /**
     *
     * Create a group.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService createGroup(Handler handler, AylaGroupZigbee group, Map<String,Object> params) {
        // Passing a handler always means immediate execution. Use the four-argument form to delay
        // it.
        return group.create(handler, this, params, false);
    }

    /**
     *
     * Create a group.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService createGroup(Handler handler, AylaGroupZigbee group, Map<String,Object> params, Boolean delayExecution) {
        // A null delayExecution would fail when unboxed if the callee takes a primitive flag. Pass
        // true or false.
        return group.create(handler, this, params, delayExecution);
    }

    /**
     *
     * Update a group.
     *
     * @param group
     *            group object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService updateGroup(AylaGroupZigbee group, Map<String,Object> params) {
        return group.update(null, this, params, true);
    }

    /**
     *
     * Update a group.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService updateGroup(Handler handler, AylaGroupZigbee group, Map<String,Object> params) {
        return group.update(handler, this, params, false);
    }

    /**
     *
     * Update a group.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService updateGroup(Handler handler, AylaGroupZigbee group, Map<String,Object> params, Boolean delayExecution) {
        return group.update(handler, this, params, delayExecution);
    }

    /**
     *
     * get a group.
     *
     * @param group
     *            group object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getGroup(AylaGroupZigbee group, Map<String,Object> params) {
        return group.get(null, this, params, true);
    }

    /**
     *
     * get a group.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getGroup(Handler handler, AylaGroupZigbee group, Map<String,Object> params) {
        return group.get(handler, this, params, false);
    }

    /**
     *
     * get a group.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getGroup(Handler handler, AylaGroupZigbee group, Map<String,Object> params, Boolean delayExecution) {
        return group.get(handler, this, params, delayExecution);
    }

    /**
     *
     * get a list of groups.
     *
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getGroups(Map<String,Object> params) {
        // Uses the field group, not a parameter, so the list request goes through the helper
        // created in the constructor.
        return group.gets(null, this, params, true);
    }

    /**
     *
     * get a list of groups.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getGroups(Handler handler, Map<String,Object> params) {
        return group.gets(handler, this, params, false);
    }

    /**
     *
     * get a list of groups.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getGroups(Handler handler, Map<String,Object> params, Boolean delayExecution) {
        return group.gets(handler, this, params, delayExecution);
    }

    /**
     *
     * delete a group.
     *
     * @param group
     *            group object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService deleteGroup(AylaGroupZigbee group, Map<String,Object> callParams) {
        // Same convention as create: no handler means delayed execution.
        return group.delete(null, this, callParams, true);
    }

    /**
     *
     * delete a group.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService deleteGroup(Handler handler, AylaGroupZigbee group, Map<String,Object> callParams) {
        return group.delete(handler, this, callParams, false);
    }

    /**
     *
     * delete a group.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param callParams
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService deleteGroup(Handler handler, AylaGroupZigbee group, Map<String,Object> callParams, Boolean delayExecution) {
        return group.delete(handler, this, callParams, delayExecution);
    }
    
    /**
     *
     * Execute a group command.
     *
     * @param group
     *            group object
     * @param cluster
     *            cluster id
     * @param attribute
     *            command attribute
     * @param type
     *            command attribute data type
     * @param value
     *            command value
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService triggerGroup(AylaGroupZigbee group, AylaZigbeeLibrary.AylaZigbeeClusterId cluster, String attribute,  AylaZigbeeLibrary.AylaZigbeeAttribType type, Integer value) {
        // This overload passes neither a handler nor a delay flag. Whatever defaults apply are
        // chosen by AylaGroupZigbee.trigger.
        return group.trigger(this, cluster, attribute, type, value);
    }
    
    
    /**
     *
     * Execute a group command.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param cluster
     *            cluster id
     * @param attribute
     *            command attribute
     * @param type
     *            command attribute data type
     * @param value
     *            command value
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService triggerGroup(Handler handler, AylaGroupZigbee group, AylaZigbeeLibrary.AylaZigbeeClusterId cluster, String attribute,  AylaZigbeeLibrary.AylaZigbeeAttribType type, Integer value) {
        // Handler form of trigger with no delay flag. The flag is left to the callee's own
        // overload.
        return group.trigger(handler, this, cluster, attribute, type, value);
    }
    
    /**
     *
     * Execute a group command.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param group
     *            group object
     * @param cluster
     *            cluster id
     * @param attribute
     *            command attribute
     * @param type
     *            command attribute data type
     * @param value
     *            command value
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService triggerGroup(Handler handler, AylaGroupZigbee group, AylaZigbeeLibrary.AylaZigbeeClusterId cluster, String attribute,  AylaZigbeeLibrary.AylaZigbeeAttribType type, Integer value, Boolean delayExecution) {
        return group.trigger(handler, this, cluster, attribute, type, value, delayExecution);
    }

    /** Binding methods */

    /**
     *
     * Create a binding.
     *
     * @param binding
     *            binding object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService createBinding(AylaBindingZigbee binding, Map<String,Object> params) {
        // Bindings follow the same convention as groups: no handler means delayed, handler means
        // immediate, or an explicit flag.
        return binding.create(null, this, params, true);
    }

    /**
     *
     * Create a binding.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param binding
     *            binding object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService createBinding(Handler handler, AylaBindingZigbee binding, Map<String,Object> params) {
        return binding.create(handler, this, params, false);
    }

    /**
     *
     * Create a binding.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param binding
     *            binding object
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService createBinding(Handler handler, AylaBindingZigbee binding, Map<String,Object> params, Boolean delayExecution) {
        return binding.create(handler, this, params, delayExecution);
    }

    /**
     *
     * Update a binding.
     *
     * @param binding
     *            binding object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService updateBinding(AylaBindingZigbee binding, Map<String,Object> callParams) {
        return binding.update(null, this, callParams, true);
    }

    /**
     *
     * Update a binding.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param binding
     *            binding object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService updateBinding(Handler handler, AylaBindingZigbee binding, Map<String,Object> callParams) {
        return binding.update(handler, this, callParams, false);
    }

    /**
     *
     * Update a binding.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param binding
     *            binding object
     * @param callParams
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService updateBinding(Handler handler, AylaBindingZigbee binding, Map<String,Object> callParams, Boolean delayExecution) {
        return binding.update(handler, this, callParams, delayExecution);
    }

    /**
     *
     * get a binding.
     *
     * @param binding
     *            binding object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getBinding(AylaBindingZigbee binding, Map<String,Object> params) {
        return binding.get(null, this, params, true);
    }

    /**
     *
     * get a binding.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param binding
     *            binding object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getBinding(Handler handler, AylaBindingZigbee binding, Map<String,Object> params) {
        return binding.get(handler, this, params, false);
    }

    /**
     *
     * get a binding.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param binding
     *            binding object
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getBinding(Handler handler, AylaBindingZigbee binding, Map<String,Object> params, Boolean delayExecution) {
        return binding.get(handler, this, params, delayExecution);
    }

    /**
     *
     * get a list of bindings.
     *
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getBindings(Map<String,Object> params) {
        // Goes through the binding field made in the constructor, not a caller-supplied object.
        return binding.gets(null, this, params, true);
    }

    /**
     *
     * get a list of bindings.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getBindings(Handler handler, Map<String,Object> params) {
        return binding.gets(handler, this, params, false);
    }

    /**
     *
     * get a list of bindings.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getBindings(Handler handler, Map<String,Object> params, Boolean delayExecution) {
        return binding.gets(handler, this, params, delayExecution);
    }

    /**
     *
     * delete a binding.
     *
     * @param binding
     *            binding object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService deleteBinding(AylaBindingZigbee binding, Map<String,Object> callParams) {
        return binding.delete(null, this, callParams, true);
    }

    /**
     *
     * delete a binding.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param binding
     *            binding object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService deleteBinding(Handler handler, AylaBindingZigbee binding, Map<String,Object> callParams) {
        return binding.delete(handler, this, callParams, false);
    }

    /**
     *
     * delete a binding.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param binding
     *            binding object
     * @param callParams
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService deleteBinding(Handler handler, AylaBindingZigbee binding, Map<String,Object> callParams, Boolean delayExecution) {
        return binding.delete(handler, this, callParams, delayExecution);
    }

    /** Scene methods */

    /**
     *
     * Create a scene.
     *
     * @param scene
     *            scene object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService createScene(AylaSceneZigbee scene, Map<String,Object> params) {
        // Scenes follow the same handler and delay convention as groups and bindings.
        return scene.create(null, this, params, true);
    }


    /**
     *
     * Create a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService createScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> params) {
        return scene.create(handler, this, params, false);
    }

    /**
     *
     * Create a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService createScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> params, Boolean delayExecution) {
        return scene.create(handler, this, params, delayExecution);
    }

    /**
     *
     * Update a scene.
     *
     * @param scene
     *            scene object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService updateScene(AylaSceneZigbee scene, Map<String,Object> params) {
        return scene.update(null, this, params, true);
    }

    /**
     *
     * Update a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService updateScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> params) {
        return scene.update(handler, this, params, false);
    }

    /**
     *
     * Update a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService updateScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> params, Boolean delayExecution) {
        return scene.update(handler, this, params, delayExecution);
}
    /**
     *
     * get a scene.
     *
     * @param scene
     *            scene object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getScene(AylaSceneZigbee scene, Map<String,Object> params) {
        // Unlike the other scene calls, the gateway is not passed here. The scene object alone
        // decides where the request goes.
        return scene.get(null, params, true);
    }

    /**
     *
     * get a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> params) {
        return scene.get(handler, params, false);
    }

    /**
     *
     * get a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> params, Boolean delayExecution) {
        return scene.get(handler, params, delayExecution);
    }
    
    /**
     *
     * Recall a scene.
     *
     * @param scene
     *            scene object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService recallScene(AylaSceneZigbee scene, Map<String,Object> callParams) {
        // Recall passes this gateway like create and delete do. The no-handler form asks for
        // delayed execution.
        return scene.recall(null, this, callParams, true);
    }


    /**
     *
     * Recall a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService recallScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> callParams) {
        return scene.recall(handler, this, callParams, false);
    }

    /**
     *
     * Recall a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param callParams
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService recallScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> callParams, Boolean delayExecution) {
        return scene.recall(handler, this, callParams, delayExecution);
}

    /**
     *
     * Gets all scenes.
     *
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getScenes(Map<String,Object> params) {
        // Goes through the scene field made in the constructor.
        return scene.gets(null, this, params, true);
    }

    /**
     *
     * Gets all scenes.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param params
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getScenes(Handler handler, Map<String,Object> params) {
        return scene.gets(handler, this, params, false);
    }

    /**
     *
     * Gets all scenes.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param params
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService getScenes(Handler handler, Map<String,Object> params, Boolean delayExecution) {
        return scene.gets(handler, this, params, delayExecution);
    }

    /**
     *
     * Delete a scene.
     *
     * @param scene
     *            scene object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService deleteScene(AylaSceneZigbee scene, Map<String,Object> callParams) {
        return scene.delete(null, this, callParams, true);
    }

    /**
     *
     * Delete a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param callParams
     *            map of call parameters
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService deleteScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> callParams) {
        return scene.delete(handler, this, callParams, false);
    }

    /**
     *
     * Delete a scene.
     *
     * @param handler
     *            handler field for the calling rest service.
     * @param scene
     *            scene object
     * @param callParams
     *            map of call parameters
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the requested AylaRestService object for data callback to mainActivity
     */
    public AylaRestService deleteScene(Handler handler, AylaSceneZigbee scene, Map<String,Object> callParams, Boolean delayExecution) {
        return scene.delete(handler, this, callParams, delayExecution);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void didEnableLanMode() {
        // set current device in AylaZigBTranslate
        AylaZigBTranslate.getInstance().setCurrentDevice(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void didDisableLanMode() {
        // clear current device in AylaZigBTranslate
        AylaDeviceGateway device = AylaZigBTranslate.getInstance().currentDevice;

        // Another gateway may have enabled LAN mode since this one did, so the shared slot is
        // cleared only when it still holds a gateway with this DSN.
        if (device != null) {
            // TextUtils.equals is null-tolerant and treats two null DSNs as equal. In that case
            // the slot is cleared too.
            if (TextUtils.equals(this.dsn, device.dsn)) { //this is the device we're looking for
                AylaZigBTranslate.getInstance().setCurrentDevice(null);
            }
        }
    }

    /**
     * Returns the connection status of the nodes associated with this gateway, either from the
     * LAN mode module or from the cloud service.
     *
     * @param mHandle handler field for the callback.
     *
     * @return the created AylaRestService object.
     */
    @Override
    public AylaRestService getNodesConnectionStatus(Handler mHandle) {
        // Without an explicit flag the request runs immediately.
        return getNodesConnectionStatus(mHandle, false);
    }

    /**
     * Returns the connection status of the nodes associated with this gateway, either from the
     * LAN mode module or from the cloud service.
     *
     * @param mHandle handler field for the callback.
     * @param delayExecution
     *            true delay the actual REST execution until a later time, false execute now
     *
     * @return the created AylaRestService object.
     */
    @Override
    public AylaRestService getNodesConnectionStatus(Handler mHandle, boolean delayExecution) {

        // Created up front with request type 3602, so the lookup failure and the no-reachability
        // paths both have an object to report the error on.
        AylaRestService rs = new AylaRestService(mHandle, "ERRORS", 3602);

        // The manager's instance for this DSN is consulted, not this object. Its LAN mode state
        // and node list decide the path. The cast requires that entry to be a Zigbee gateway.
        AylaDeviceZigbeeGateway adzg = (AylaDeviceZigbeeGateway)AylaDeviceManager.sharedManager().deviceWithDSN(dsn);
        if (adzg == null) {
            String error = "Gateway " + dsn + " cannot be found inside AylaDeviceManager";
            AylaSystemUtils.saveToLog("%s, %s, %s, %s.", "E", tag, "getNodesConnectionStatus", error);
            // The error goes out through rs, and rs is also returned, so callers get an object
            // even on failure.
            returnToMainActivity(rs, "Cannot find gateway " + dsn, 400, 3602, false);
            return rs;
        }

        if (adzg.isLanModeActive()) {
            // Request type 3603 is the marker lanModeUpdateProperty checks to route the reply into
            // lanModeUpdateNodeConnectionStatus. Changing it here breaks that routing.
            rs = new AylaRestService(mHandle, "ERRORS", 3603, dsn);
            // Looked up on this object, not on adzg. The LAN reply for this property carries the
            // node status list.
            AylaProperty connStatusProperty = findProperty("conn_status");
            if (connStatusProperty == null) {
                String error =  "property conn_status cannot be found on gateway " + dsn;
                AylaSystemUtils.saveToLog("%s, %s, %s, %s.", "E", tag, "getNodesConnectionStatus", error);
                returnToMainActivity(rs, error, 400, 3603, false);
                return rs;
            }
            AylaDatapoint dp = new AylaDatapoint();
            // The answer does not come back from this call. It comes later into
            // lanModeUpdateProperty, tagged with this rs.
            dp.getDatapointFromLanModeDevice(rs, connStatusProperty);
        }
        else {
            if (AylaReachability.isCloudServiceAvailable()) {
                // The cloud path returns its own service object, not rs. The wrapping handler gets
                // both the caller's handler and the managed gateway.
                return adzg.getNodesFromService(
                        new AylaDeviceGateway.mGetNodeConnectionStatusHandler(mHandle, adzg), delayExecution);
            }

            // Cloud service isn't available
            AylaSystemUtils.saveToLog("%s, %s, %s, %s.", "W", tag, "getNodesConnectionStatus", "No reachability");
            // Reached only when LAN mode is off and the cloud is unreachable. The error reuses
            // request type 3602.
            returnToMainActivity(rs, "No reachability.", 400, 3602, false);
        }

        // In the LAN path this is the 3603 object. The result is delivered later through it.
        return rs;
    }

    /**
     * Handles the data reception of a property data response from the LAN mode module.
     * Gateway properties that carry node updates are passed to AylaZigBTranslate; other
     * properties are returned to the app.
     * A null rs means the data was not requested by a call.
     *
     * @param rs the rs for reference to get information from.
     * @param status status code passed from the LAN module indicating result of the API call.
     * @param data requested data.
     *
     * @return status code of the result
     */
    @Override
    protected int lanModeUpdateProperty(AylaRestService rs, int status, AylaCryptoEncapData data) {

        // Logs every incoming property message, pushed or requested, before any routing.
        AylaSystemUtils.saveToLog("%s, %s, %s, %s.", "I", tag, "lanModeUpdateProperty",
                "status:" + status + "\nrs:" + rs + "\ndata:" + data);

        int updateStatus;
        // A null rs marks a push from the device or from other apps. Nothing is waiting on a
        // particular request.
        if (rs == null) {

            // Data pushed from the device or other apps, not tied to a call
            updateStatus = updateProperty(data, true);

            // Built and sent only for properties other than conn_status. The conn_status push
            // sends its own notification instead.
            StringBuilder response = new StringBuilder(64);
            if (TextUtils.equals("conn_status", data.name)) {
                AylaGenericNodeConnectionStatus[] statusArr = AylaCommProxy.getNodeConnectionStatusFromString(
                        data.value, this);
                // rs is null here, so the node status handler takes its notification branch. Its
                // result replaces the status from updateProperty above.
                updateStatus = lanModeUpdateNodeConnectionStatus(rs, status, statusArr);
            } else {
                // For dsn "GW1" and property "x" this gives
                // {"type":"property","dsn":"GW1","properties":["x"]}. An empty name still yields
                // [""], and a null name is appended as the text null.
                response.append("{").append("\"type\":\"").append("property").append("\"")
                        .append(",\"dsn\":\"").append(dsn).append("\"").append(",\"properties\":[").append("\"")
                        .append(data.name).append("\"").append("]}");

                // An empty name cannot match a node-carrying gateway property, so translation is
                // skipped and only the notification goes out.
                if (!TextUtils.isEmpty(data.name)) {
                    // Gateway properties that carry node updates
                    if (AylaZigBTranslate.isGatewayPropertyForNode(data.name)) {
                        // The notification below then carries the node update status instead of
                        // the property update status.
                        updateStatus = AylaZigBTranslate.updateNodeWithGWAttr(null, this, status, data, true);
                    }
                }
                // Sent with a null rs because no call asked for it. The status code is the last
                // update result.
                AylaNotify.returnToMainActivity(null, response.toString(), updateStatus, 0, this);
            }
        } else {
            // 3603 is set only by the LAN path of getNodesConnectionStatus. Such replies carry the
            // node status list in data.value.
            if (rs.RequestType == 3603) {
                updateStatus = lanModeUpdateNodeConnectionStatus(rs, status,
                        AylaCommProxy.getNodeConnectionStatusFromString(data.value, this));
            } else {
                // Only a 2xx status updates the stored property. Anything else reports 400 without
                // touching it.
                if (status >= 200 && status < 300) {
                    updateStatus = updateProperty(data, false);
                } else {
                    updateStatus = 400;
                }

                // By operator precedence, type 2112 always goes to node translation whatever the
                // name. Type 2123 goes there only for a non-empty node-carrying gateway property.
                if ((!TextUtils.isEmpty(data.name) &&
                        AylaZigBTranslate.isGatewayPropertyForNode(data.name) &&
                        rs.RequestType == 2123) ||
                        rs.RequestType == 2112) {
                    // Gateway property update for nodes
                    updateStatus = AylaZigBTranslate.updateNodeWithGWAttr(rs, this, status, data, false);
                } else {
                    // The list holds at most this one name. An empty name adds nothing.
                    List<String> result = new ArrayList<>();
                    if (!TextUtils.isEmpty(data.name)) {
                        result.add(data.name);
                    }

                    // The empty-name check keeps collectResult from being called at all. Only a
                    // return of 1 sends a reply. For any other value nothing is returned from
                    // here.
                    if (!TextUtils.isEmpty(data.name) && rs.collectResult(result) == 1) {
                        // Turns the names gathered across replies into property objects for one
                        // combined answer.
                        AylaProperty[] aps = getCollectiveResult(rs.getCollectiveResult());
                        if (rs.RequestType == 2110) {
                                // Type 2110 returns the whole gathered property array as JSON,
                                // with the raw LAN status rather than updateStatus.
                                String properties = AylaSystemUtils.gson.toJson(aps, AylaProperty[].class);
                                AylaProperty.returnToMainActivity(rs, properties, status, 0,
                                        false);
                        } else if (rs.RequestType == 2120) {
                            // Type 2120 wraps the first property's datapoint in a one-element
                            // array, so a datapoint serialised as {...} becomes [{...}]. It reads
                            // aps[0], so at least one property must have been gathered.
                            String dp = "[" + AylaSystemUtils.gson.toJson(aps[0].datapoint, AylaDatapoint.class) + "]";
                            AylaDatapoint.returnToMainActivity(rs, dp, updateStatus, 0);
                        } else {
                            saveToLog("%s, %s, %s, %s.", "E", tag, "lanModeUpdateProperty",
                                    "requestType " + rs.RequestType + " not found");
                            // An unknown request type sends nothing to the caller and reports 405.
                            updateStatus = 405;
                        }
                    }
                }
            }
        }
        return updateStatus;
    }

    /**
     * Handles reception of node connection status from the LAN mode module.
     * A null rs means the status was not requested by a call; the statuses are then sent
     * as a notification.
     *
     * @param rs AylaRestSevice returned from a call.
     * @param status status code passed from the LAN module indicating result of the API call.
     * @param connStatus array of connection statuses of the nodes.
     *
     * @return result of the node connection status update operation
     */
    @Override
    protected int lanModeUpdateNodeConnectionStatus(AylaRestService rs, int status,
                                            AylaGenericNodeConnectionStatus[] connStatus) {

        // Logs every node status delivery, whether pushed or requested.
        AylaSystemUtils.saveToLog("%s, %s, %s, %s.", "I", tag, "lanModeUpdateNodeConnectionStatus",
                "status:" + status + "\nrs:" + rs + "\nstatus:" + connStatus);
        // Stays 200 unless the request branch sees a firmware error status.
        int returnStatus = 200;
        // The cached node statuses are updated before the branch, whatever the status code.
        // connStatus must be non-null, since the loop below reads its length.
        updateNodeConnectionStatus(connStatus);
        if (rs == null) {

            // Build the notification text listing each node's status
            StringBuilder connStatusStringBuilder = new StringBuilder(64);

            // Keys are joined with "=". With nodes N1 online and N2 offline on gateway GW and
            // status 200 the text is
            // {"conn_status"=[{"dsn"="N1","mac"="M1","status"="Online"},{"dsn"="N2","mac"="M2","status"="Offline"}],"dsn"="GW","statusCode"=200,"type"="node"}.
            connStatusStringBuilder.append("{").append("\"conn_status\"=[");
            for (int i = 0; i < connStatus.length; i++) {
                // A comma goes before every entry but the first. An empty array yields
                // "conn_status"=[].
                if (i != 0) {
                    connStatusStringBuilder.append(",");
                }
                connStatusStringBuilder.append("{").append("\"dsn\"=\"")
                        .append(connStatus[i].dsn).append("\"").append(",\"mac\"=\"")
                        .append(connStatus[i].mac).append("\"");
                if (connStatus[i].status) {
                    connStatusStringBuilder.append(",\"status\"=\"Online\"");
                } else {
                    connStatusStringBuilder.append(",\"status\"=\"Offline\"");
                }

                connStatusStringBuilder.append("}");
            }
            connStatusStringBuilder.append("]").append(",\"dsn\"=\"")
                    .append(dsn).append("\"").append(",\"statusCode\"=")
                    .append(status).append(",\"type\"=\"")
                    .append("node").append("\"").append("}");

            // rs is null on this branch, so this goes out as an unsolicited notification. Its
            // status is always 200, and the LAN status appears only inside the text.
            AylaNotify.returnToMainActivity(rs, connStatusStringBuilder.toString(), returnStatus, 0,
                    this);
        } else {
            // By precedence this is any 4xx, or exactly 503. Other 5xx codes fall through to the
            // success path below.
            if (status >= 400 && status < 500 || status == 503) {
                returnStatus = 400;
                // The body is fixed, so the actual status code from the module does not reach the
                // caller on this path.
                AylaDeviceGateway.returnToMainActivity(rs, "{\"errors\":\"firmware exception\"}",
                        returnStatus, 0, false);
            } else {
                // Convert connection statuses returned with boolean values to "Online" or "Offline"
                String connectionStatus = AylaSystemUtils.gson.toJson(connStatus,
                        AylaDeviceGateway.AylaGenericNodeConnectionStatus[].class);
                // Gson writes booleans without spaces, so [{"dsn":"N1","status":true}] becomes
                // [{"dsn":"N1","status":"Online"}]. Any other field named status with a boolean
                // value would be rewritten the same way.
                connectionStatus = connectionStatus.replaceAll("\"status\":true", "\"status\":\"Online\"");
                connectionStatus = connectionStatus.replaceAll("\"status\":false", "\"status\":\"Offline\"");

                // The caller receives the module's own status, while this method still reports
                // 200.
                AylaDeviceGateway.returnToMainActivity(rs, connectionStatus,
                        status, 0, false);
            }
        }

        return returnStatus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isZigbee() {
        // Marks this gateway as Zigbee for the inherited logic that branches on gateway type.
        return true;
    }
    
}
