/*
 * Tracks in-flight Request objects by string id and tells RequestStateListeners how they end.
 * Success marks the request completed and drops it from the map. Failure marks the RequestId
 * completed and leaves the entry in place, so retryRequest can still find it. reset cancels and
 * drops every entry.
 */
package com.dorbevan.controllers;

import com.dorbevan.core.actions.Request;
import com.dorbevan.core.actions.RequestId;
import com.dorbevan.core.actions.RequestStatus;
import com.dorbevan.enums.FailureReason;
import com.dorbevan.ui.listeners.RequestStateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestsController {

    /**
     * Copy-on-write lets listeners be added or removed while a notification loop runs, without
     * breaking the iteration.
     */
    private final List<RequestStateListener> mListeners=new CopyOnWriteArrayList<RequestStateListener>();
    private final ConcurrentHashMap<String,Request> mRequestMap=new ConcurrentHashMap<String,Request>();

    public RequestsController(){}

    public void addListener(RequestStateListener listener){
        if (listener != null && !mListeners.contains(listener)){
            this.mListeners.add(listener);
        }
    }

    public void removeListener(RequestStateListener listener){
        if (listener != null){
            this.mListeners.remove(listener);
        }
    }

    private Request getRequestById(String requestId){
        if (requestId == null){
            return null;
        }

        return this.mRequestMap.get(requestId);
    }

    /**
     * A second request with the same id replaces the first. A null id throws, because
     * ConcurrentHashMap rejects null keys.
     */
    public void addRequest(String requestId, Request request){
        this.mRequestMap.put(requestId, request);
    }

    public void removeRequest(String requestId){
        Request request=this.getRequestById(requestId);
        if (request != null){
            // Marked completed before removal, so the Request object reports COMPLETED once it
            // leaves the map.
            request.setStatus(RequestStatus.COMPLETED);
            this.mRequestMap.remove(requestId);
        }
    }

    public void notifySuccess(RequestId requestId){
        if (requestId == null){
            return;
        }

        this.removeRequest(requestId.getId());

        for (RequestStateListener listener : mListeners){
            listener.onRequestSuccess(requestId);
        }
    }

    public void notifyFailure(RequestId requestId, FailureReason failureReason, long failedRequestElapsedTimeMillis){
        if (requestId == null){
            return;
        }

        requestId.setRequestStatus(RequestStatus.COMPLETED);
        
        for (RequestStateListener listener : mListeners){
            listener.onRequestFailure(requestId, failureReason, failedRequestElapsedTimeMillis);
        }
    }

    public void retryRequest(String requestId){
        if (requestId == null){
            return;
        }

        Request request=getRequestById(requestId);
        if (request != null){
            request.retry();
        }
    }

    public void reset(){
        Iterator<Map.Entry<String,Request>> it=mRequestMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String,Request> pairs = (Map.Entry)it.next();
            // Each entry is printed to standard output before it is cancelled and removed through
            // the iterator.
            System.out.println(pairs.getKey() + " = " + pairs.getValue());
            pairs.getValue().cancel();
            it.remove();
        }
    }
}
