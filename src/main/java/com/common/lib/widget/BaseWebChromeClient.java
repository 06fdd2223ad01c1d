package com.common.lib.widget;

/**
 * The app's web chrome client: pages' fullscreen video goes through
 * {@link VideoEnabledWebChromeClient}; the page dialogs and progress are handled by subclasses.
 */
public class BaseWebChromeClient extends VideoEnabledWebChromeClient {
}
