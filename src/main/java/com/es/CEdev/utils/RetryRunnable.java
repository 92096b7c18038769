package com.es.CEdev.utils;

import java.io.IOException;

import okhttp3.Response;

/**
 * Retries once on its own thread. An IO failure yields null, which shouldRetry rejects, so a
 * failure or a non-retryable result releases the waiting request. Another retryable 5xx reopens
 * the dialog.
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
            response = this.callback.chain.proceed(this.callback.request);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            response = null;
        }

        if (!this.callback.owner.shouldRetry(response))
        {
            this.callback.owner.retrySignal.release();
        }
        else
        {
            this.callback.owner.showErrorDialog();
        }

    }
}
