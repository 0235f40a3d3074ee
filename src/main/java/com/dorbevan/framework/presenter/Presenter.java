package com.dorbevan.framework.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.framework.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Generic Presenter.
 * It is recommended to create derived objects or implement all methods instead of use this class directly.
 *
 *
 * @param <T> A view which extends the {@link IBaseView} interface.
 */
public abstract class Presenter<T extends IBaseView> implements IPresenter<T>{
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * A weak reference, so the presenter does not keep its view from being collected. getView may
     * return null afterwards.
     */
    private WeakReference<T> view;

    private final DorbevanApi api;
    private final Context appContext;

    /**
     * Sets the required dependencies
     *
     * @param context A context; its application context is kept.
     */
    public Presenter(Context context) {
        this.api = new DorbevanApi(context);
        // Only the application context is stored in a field.
        this.appContext = context.getApplicationContext();
    }

    public Context getContext() {
        return appContext;
    }

    public DorbevanApp getApplication() {
        // The cast requires the application to be an DorbevanApp.
        return (DorbevanApp)appContext;
    }

    public DorbevanApi api() {
        return this.api;
    }

    @Override
    public T getView() {
        return view == null ? null : view.get();
    }

    @Override
    public void attachView(T view) {
        // Attaching the same instance again does nothing. A different view first clears the old
        // reference, then replaces it.
        if (!isAttachedTo(view)){
            detachView();// Clean previous view, if exists.
            this.view = new WeakReference<>(view);
        }
    }

    @Override
    public void detachView() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }

    @Override
    public boolean isAttachedTo(T view){
        // Compares by identity, not equals. It returns false once the bound view has been
        // collected.
        return view != null && getView() != null && view == getView();

    }

    /**
     * Checks if there's a view attached already
     * @return True if there's a view attached to this presenter. False otherwise.
     */
    public boolean hasView() {
        return getView() != null;
    }

    /**
     * Runs a {@link Runnable} on the app's main thread.
     *
     * @param runnable The Runnable to run.
     * @param delay The delay (in MS) required to run the {@code runnable}. If it is positive, the {@code runnable} is posted
     *              to the main queue with that delay. Otherwise, if the current thread is the main thread, it runs the
     *              {@code runnable} immediately; if not, it is added to the main queue.
     */
    public final void runOnMainThread(@NonNull Runnable runnable, long delay){
        if(delay > 0){
            mainThreadHandler.postDelayed(runnable,delay);
        }else {
            // With no delay on the main thread, the runnable finishes before this method returns.
            // From any other thread it is queued.
            if(Thread.currentThread() == Looper.getMainLooper().getThread()){
                runnable.run();
            }else{
                mainThreadHandler.post(runnable);
            }
        }
    }

    /**
     * Runs a {@link Runnable} on the app's main thread.
     * This method is a shortcut to {@link #runOnMainThread(Runnable, long)} which passes `0` as `delay`.
     *
     * @param runnable The Runnable to run.
     */
    public final void runOnMainThread(@NonNull Runnable runnable){
        runOnMainThread(runnable,0);
    }

    /**
     * Runs a {@link Runnable} if a view is attached.
     * The {@code runnable}, will run on the app's main thread. ({@code runOnMainThread} is called).
     *
     * @param runnable The Runnable to run.
     * @param delay The delay (in MS) required to run the {@code runnable}, as in {@link #runOnMainThread(Runnable, long)}.
     */
    public final void runWithView(@NonNull final Runnable runnable, long delay){
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The view is checked when the runnable runs, not when it is posted. A view
                // detached during the delay skips it.
                if (hasView()) {
                    runnable.run();
                }
            }
        }, delay);
    }

    /**
     * Runs a {@link Runnable} if a view is attached.
     * This method is a shortcut to {@link #runWithView(Runnable,long)} which passes `0` as `delay`.
     *
     * @param runnable The Runnable to run.
     */
    public final void runWithView(@NonNull Runnable runnable){
        runWithView(runnable,0);
    }

    public interface OnResultListener<R>{
        void onResult(R response);
    }
}
