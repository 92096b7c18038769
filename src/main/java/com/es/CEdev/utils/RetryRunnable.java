package com.es.CEdev.utils;

import java.io.IOException;

import okhttp3.Response;

/**
 * Retries once on its own thread and keeps the result on the callback for the waiting request. An
 * IO failure yields null, which shouldRetry rejects, so a failure or a non-retryable result
 * releases the waiting request. Another retryable 5xx reopens the dialog.
 */
class RetryRunnable implements Runnable 
{
    final RetryCallback callback;

    RetryRunnable(RetryCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        Response response;
        try
        {
            // OkHttp makes no new request while the last response is still open
            this.callback.response.close();
            response = this.callback.chain.proceed(this.callback.request);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            this.callback.error = e;
            response = null;
        }
        this.callback.response = response;

        if (!this.callback.owner.shouldRetry(response))
        {
            this.callback.retrySignal.release();
        }
        else
        {
            this.callback.owner.showErrorDialog(this.callback.retrySignal);
        }

    }
}
