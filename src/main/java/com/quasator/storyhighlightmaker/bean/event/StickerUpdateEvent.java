/*
 * Carries no fields, so the event's class alone is its message.
 */
package com.quasator.storyhighlightmaker.bean.event;

public class StickerUpdateEvent {
}
