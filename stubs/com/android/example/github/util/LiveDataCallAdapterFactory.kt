// Stand-in for the LiveData call adapter that the app copies from Android's samples (no registry
// serves it): a service method returning LiveData<T> sends its call once, when the LiveData first
// becomes active, and posts the parsed body; a failure or an HTTP error is logged and posts null.
package com.android.example.github.util

import androidx.lifecycle.LiveData
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import timber.log.Timber

class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != LiveData::class.java) return null
        return LiveDataCallAdapter<Any>(getParameterUpperBound(0, returnType as ParameterizedType))
    }
}

class LiveDataCallAdapter<R>(private val responseType: Type) : CallAdapter<R, LiveData<R?>> {

    override fun responseType(): Type = responseType

    override fun adapt(call: Call<R>): LiveData<R?> = object : LiveData<R?>() {
        private val started = AtomicBoolean(false)

        override fun onActive() {
            if (started.compareAndSet(false, true)) {
                call.enqueue(object : Callback<R> {
                    override fun onResponse(call: Call<R>, response: Response<R>) {
                        if (!response.isSuccessful) {
                            Timber.e("Požadavek %s selhal: HTTP %d", call.request().url(), response.code())
                        }
                        postValue(response.body())
                    }

                    override fun onFailure(call: Call<R>, t: Throwable) {
                        Timber.e(t)
                        postValue(null)
                    }
                })
            }
        }
    }
}
