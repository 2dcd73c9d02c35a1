/*
 * Runs the periodic weather sync scheduled by SyncUtils. onStartJob starts a background AsyncTask
 * that syncs the current weather and then the forecast through SyncTask, and the task calls
 * jobFinished once it completes. The task is kept in a static field so that onStopJob can cancel
 * it.
 */
package com.privotra.android.sunshine.sync;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.AsyncTask;

public class JobService extends android.app.job.JobService {

    /**
     * Static so that onStopJob can reach the running task. Each onStartJob overwrites it, so only
     * the most recently started task is held.
     */
    private static AsyncTask<Void, Void, Void> fetchWeatherTask;

    class FetchWeatherTask extends AsyncTask<Void, Void, Void> {

        Context context;
        JobParameters jobParameters;

        FetchWeatherTask(Context context, JobParameters jobParameters) {
            this.jobParameters  = jobParameters;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Both methods are synchronized on SyncTask and catch their own exceptions, so the
            // forecast still runs after the current-weather sync fails.
            SyncTask.syncWeather_for_now(context);
            SyncTask.syncWeather(context);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Passing false asks for no reschedule, and the periodic schedule continues. A
            // cancelled AsyncTask runs onCancelled instead, so this call is skipped for it.
            jobFinished(jobParameters, false);
        }
    }


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        fetchWeatherTask = new FetchWeatherTask(getApplicationContext(), jobParameters);
        fetchWeatherTask.execute();
        // Returning true keeps the job held until jobFinished is called.
        return  true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (fetchWeatherTask != null) {
            fetchWeatherTask.cancel(true);
        }
        // Returning true asks the scheduler to retry the stopped job later.
        return true;
    }


}
