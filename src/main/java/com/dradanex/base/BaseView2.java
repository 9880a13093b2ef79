/*
 * The minimal view contract: a presenter reaches Android services only through getContext.
 */
package com.dradanex.base;

import android.content.Context;

/**
 * What every presenter's view offers: the context its work runs in.
 */
public interface BaseView2 {

    Context getContext();
}
