package com.dalrolio.chat.common.model;

/**
 * Parameters of a special message click that the SDK hands to the game (red packet help and join),
 * serialised with Gson and sent Base64-encoded as "sdkParams".
 */
public class SDKParams {
}
