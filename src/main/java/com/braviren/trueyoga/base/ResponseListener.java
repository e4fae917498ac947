/*
 * An Rx Observer that sends each emitted value to onSuccess and turns any Throwable into a
 * MessageResponse passed to onError(MessageResponse). Network exceptions map to status 500 and
 * code "network_error". An HTTP 401 maps to "token_expired" with the reply's reason phrase. Other
 * HTTP errors try to parse the error body as a MessageResponse, and any other Throwable keeps the
 * defaults: the connection message, "unknown" and 404.
 */
package com.braviren.trueyoga.base;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.classes.TrueYogaApp;
import com.braviren.trueyoga.models.response.MessageResponse;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.ParserUtil;
import com.google.gson.reflect.TypeToken;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observer;

public abstract class ResponseListener<T> implements Observer<T> {

    /**
     * Kept as a field, so when one listener sees more than one error, a response parsed or built
     * earlier is reused and only its message and code are overwritten.
     */
    private MessageResponse messageResponse = null;

    @Override
    public void onError(Throwable e) {
        String errorMsg = TrueYogaApp.getInstance().getString(R.string.err_connection);
        String errorCode = "unknown";
        int statusCode = 404;
        try {
            // Example: an UnknownHostException yields status 500, code "network_error" and the
            // connection message.
            if (e instanceof ConnectException || e instanceof NetworkErrorException
                    || e instanceof UnknownHostException) {
                errorMsg = TrueYogaApp.getInstance().getString(R.string.err_connection);
                statusCode = 500;
                errorCode = "network_error";
            } else if (e instanceof HttpException) {
                Response<?> response = ((HttpException) e).response();
                statusCode = response.code();
                if (statusCode == 401) {
                    errorCode = "token_expired";
                    errorMsg = response.message();
                } else if (response.errorBody() != null) {
                    // The body is read here; the parsed message and code replace the defaults only
                    // when the message is non-empty. A response parsed from the body keeps its own
                    // status code, because setStatusCode is only called on the fallback.
                    String errorResp = response.errorBody().string();
                    if (!TextUtils.isEmpty(errorResp)) {
                        messageResponse = (MessageResponse) ParserUtil.fromJson(errorResp, new TypeToken<MessageResponse>() {}.getType());
                        if (messageResponse != null && !TextUtils.isEmpty(messageResponse.getMessage())) {
                            errorMsg = messageResponse.getMessage();
                            errorCode = messageResponse.getCode();
                        }
                    }
                }
            } else {
                Log.e(e);
            }
        } catch (Exception ex) {
            Log.e(ex);
        }
        // Fallback object holding the chosen message both in its one-element messages list and,
        // through the lines below, in message; for a 401 this gives status 401 and code
        // "token_expired".
        if (messageResponse == null) {
            messageResponse = new MessageResponse();
            List<String> messages = new ArrayList<>();
            messages.add(errorMsg);
            messageResponse.setMessages(messages);
            messageResponse.setStatusCode(statusCode);
        }
        // Applied on every path, so message and code always reflect the latest classification even
        // when the parsed body's message was empty.
        messageResponse.setMessage(errorMsg);
        messageResponse.setCode(errorCode);
        onError(messageResponse);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public final void onCompleted() {}

    public abstract void onError(MessageResponse messageResponse);
    public abstract void onSuccess(T t);
}
