package com.common.lib.bind;

import android.content.Context;
import android.view.View;

/**
 * Where ViewInjector looks up views, and the context that supplies resources.
 */
interface Finder {

    Context getContext();

    View findView(int id);
}
