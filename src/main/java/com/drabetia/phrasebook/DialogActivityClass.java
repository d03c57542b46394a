package com.drabetia.phrasebook;

/**
 * Base of the screens shown over another one (InAppDialog2, Info): the same helpers as
 * ActivityClass.
 */
public class DialogActivityClass extends ActivityClass {
}
