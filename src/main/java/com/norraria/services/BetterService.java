package com.norraria.services;

import android.app.Service;

/**
 * Base class of the app's services.
 */
public abstract class BetterService extends Service {
}
