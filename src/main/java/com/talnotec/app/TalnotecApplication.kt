package com.talnotec.app

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.FirebaseApp

/** Initialises the singletons the app uses: Fresco for the drawee views and FirebaseApp. */
class TalnotecApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before the initialisers run. Reading instance before onCreate throws, because it is
        // lateinit.
        instance = this
        Fresco.initialize(this)
        FirebaseApp.initializeApp(this)
    }

    companion object {
        lateinit var instance: TalnotecApplication
    }
}
