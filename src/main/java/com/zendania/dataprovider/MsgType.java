/*
 * Message kinds; because they are stored by name, renaming a constant orphans rows already stored,
 * while reordering does not.
 */
package com.zendania.dataprovider;

/**
 * Kind of a chat message. Stored in the database by name.
 */
public enum MsgType {
	TEXT, AUDIO, PICTURE, VIDEO, LOCATION, CARD, STICKER
}
