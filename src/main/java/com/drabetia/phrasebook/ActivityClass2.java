package com.drabetia.phrasebook;

/**
 * Base of the dialog-like screens (WheelDialog, InAppDialog), shown over the caller with a
 * translucent dialog theme; the screen-size flags come from ActivityClass.
 */
public class ActivityClass2 extends ActivityClass {
}
