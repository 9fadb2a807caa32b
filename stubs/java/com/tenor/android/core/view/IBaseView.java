// Stand-in for the Tenor SDK's IBaseView: the type a screen gives the adapters and holders it owns.
package com.tenor.android.core.view;

/**
 * A screen (or view) that owns adapters and holders; they keep it by weak reference.
 */
public interface IBaseView {
}
