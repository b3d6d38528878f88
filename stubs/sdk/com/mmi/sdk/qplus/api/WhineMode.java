// Stand-in for the QPlus chat SDK (com.mmi.sdk.qplus): the voice effects of a recording.
package com.mmi.sdk.qplus.api;

public enum WhineMode {
	DEFAULT, FATHER_CHRISTMAS, OPTIMUS, DOLPHINE, BABY, SUBWOOFER
}
