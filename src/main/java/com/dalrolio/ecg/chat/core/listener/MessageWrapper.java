/*
 * Process-wide singleton that relays message receipt and deletion events to every registered
 * MessageListener. Registration, removal and dispatch all lock the same instance. Dispatch loops
 * over a copy of the list, so a callback that registers or removes listeners on the same thread
 * does not disturb the loop that is running.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageWrapper {

  /**
   * Volatile so that the double-checked lazy creation in getInstance gives other threads a fully
   * built instance.
   */
  private static volatile MessageWrapper sInstance;

  /**
   * Duplicates are allowed: a listener registered twice is called twice per event, until removal
   * deletes every identical entry.
   */
  private final List<MessageListener> mListeners = new ArrayList<>();

  public static MessageWrapper getInstance() {
    if (sInstance == null) {
      synchronized (MessageWrapper.class) {
        if (sInstance == null) {
          sInstance = new MessageWrapper();
        }
      }
    }
    return sInstance;
  }

  private MessageWrapper() {
  }

  public void onReceive(ChannelInfo info) {
    synchronized (this) {
      for (MessageListener listener : new ArrayList<>(mListeners)) {
        if (listener != null) {
          listener.onReceive(info);
        }
      }
    }
  }

  public void onMessageDelete(MessageInfo info) {
    synchronized (this) {
      for (MessageListener listener : new ArrayList<>(mListeners)) {
        if (listener != null) {
          listener.onMessageDelete(info);
        }
      }
    }
  }

  public void registerMessageListener(MessageListener listener) {
    if (listener != null) {
      synchronized (this) {
        mListeners.add(listener);
      }
    }
  }

  public void removeMessageListener(MessageListener listener) {
    if (listener != null) {
      synchronized (this) {
        Iterator<MessageListener> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
          MessageListener current = iterator.next();
          // Compares by reference rather than equals() and keeps scanning, so every duplicate
          // registration of this listener is removed.
          if (current == listener) {
            iterator.remove();
          }
        }
      }
    }
  }
}
