/*
 * Builds small JSON messages with Gson and passes them as strings to ShpManager.sendDataToPeer for
 * the given device address. Each builder sets a different code value from 12 to 15, so a receiver
 * can tell the messages apart by that field alone.
 */
package com.dradanex.group;

import com.google.gson.JsonObject;
import com.dradanex.group.jni.ShpManager;

public final class PeerMessages {

    /**
     * The owner argument goes under the url key, and sortable goes under confirm. Because the JSON
     * keys differ from the parameter names, both sides must agree on the keys rather than the
     * names.
     */
    public static void sendFileOffer(String deviceAddress, long length, String fileName, String owner, boolean sortable, String ownerNick) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 12);
        json.addProperty("length", length);
        json.addProperty("name", fileName);
        json.addProperty("url", owner);
        json.addProperty("confirm", sortable);
        json.addProperty("owner_name", ownerNick);
        ShpManager.sendDataToPeer(deviceAddress, json.toString());
    }

    public static void sendTaskHash(String deviceAddress, String hash) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 15);
        json.addProperty("task_hash", hash);
        ShpManager.sendDataToPeer(deviceAddress, json.toString());
    }

    public static void sendNicknameReply(String deviceAddress, String user_nick) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 14);
        json.addProperty("nickname", user_nick);
        ShpManager.sendDataToPeer(deviceAddress, json.toString());
    }

    /**
     * The user id is sent under the nickname key, the same key that the reply uses for the
     * nickname itself.
     */
    public static void sendNicknameRequest(String deviceAddress, String user_id) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 13);
        json.addProperty("nickname", user_id);
        ShpManager.sendDataToPeer(deviceAddress, json.toString());
    }
}
