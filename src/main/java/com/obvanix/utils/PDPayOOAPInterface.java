package com.obvanix.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * A pay plug-in that fulfils items bought outside the game (OOAP).
 */
public interface PDPayOOAPInterface {

    void doPayOoap(Activity activity, Bundle bundle);
}
