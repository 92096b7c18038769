package com.es.CEdev.utils;

import rx.functions.Action1;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Dialog retry action. Each call starts a new thread running RetryRunnable on the same chain and
 * request.
 */
class RetryCallback implements Action1<Object>
{
    final Interceptor.Chain chain;
    final RetrofitInterceptor owner;
    final Request request;

    RetryCallback(RetrofitInterceptor owner, Interceptor.Chain chain, Request request)
    {
        this.owner = owner;
        this.chain = chain;
        this.request = request;
    }

    @Override
    public void call(Object o)
    {
        (new Thread(new RetryRunnable(this))).start();
    }
}
