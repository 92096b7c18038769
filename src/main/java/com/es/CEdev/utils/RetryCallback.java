package com.es.CEdev.utils;

import rx.functions.Action1;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Dialog retry action. Each call starts a new thread running RetryRunnable on the same chain and
 * request.
 */
class RetryCallback implements Action1<Object>
{
    final Interceptor.Chain chain;
    final RetrofitInterceptor owner;
    final Request request;
    /**
     * released once this blocked request may continue
     */
    final Semaphore retrySignal = new Semaphore(0);
    /**
     * the latest response: the failed one until a retry answers
     */
    Response response;
    /**
     * the retry's IO failure, thrown to the caller in place of a response
     */
    IOException error;

    RetryCallback(RetrofitInterceptor owner, Interceptor.Chain chain, Request request, Response response)
    {
        this.owner = owner;
        this.chain = chain;
        this.request = request;
        this.response = response;
    }

    @Override
    public void call(Object o)
    {
        (new Thread(new RetryRunnable(this))).start();
    }
}
