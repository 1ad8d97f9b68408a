package com.dallatec.video.log;

/**
 * The video provider's log: the same switches and output as the chat SDK's.
 */
public class SDKLog extends com.dalrolio.chat.log.SDKLog {
}
