package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.os.AsyncTask;

/**
 * The common base of the tasks that get a track's info off the main thread, so that a player can
 * keep the running one and cancel it.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result>
{
}
