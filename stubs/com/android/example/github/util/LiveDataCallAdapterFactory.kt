// Stand-in for the LiveData call adapter from Android's samples, which no registry serves: the call
// is sent once, when the LiveData first becomes active; a failure or an HTTP error posts null.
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
        val bodyType = getParameterUpperBound(0, returnType as ParameterizedType)
        return object : CallAdapter<Any, LiveData<Any?>> {
            override fun responseType(): Type = bodyType

            override fun adapt(call: Call<Any>): LiveData<Any?> = object : LiveData<Any?>() {
                private val started = AtomicBoolean(false)

                override fun onActive() {
                    if (started.compareAndSet(false, true)) call.enqueue(object : Callback<Any> {
                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                            if (!response.isSuccessful) {
                                Timber.e("Požadavek %s selhal: HTTP %d", call.request().url(), response.code())
                            }
                            // Posts the bare body, null on an HTTP error, whereas the sample's
                            // adapter posts an ApiResponse built from the response, or from the
                            // throwable on failure.
                            postValue(response.body())
                        }

                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            Timber.e(t)
                            postValue(null)
                        }
                    })
                }
            }
        }
    }
}
