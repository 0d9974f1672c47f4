/*
 * Loads the saved connection list off the main thread and publishes it to the UI through LiveData.
 * loadData posts loading true, runs fetchData on the common pool, and fetchData posts one list
 * instance into both the filtered and the full LiveData. Every setValue goes through one
 * main-looper Handler, so values are applied in the order they were posted.
 */
package it.zalberel.ui.connections;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.data.model.Connection;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

/***
 * Connection list viewmodel for data management
 */
public class ConnectionListViewModel extends AndroidViewModel {

  private MutableLiveData<ArrayList<Connection>> mutableAllList = new MutableLiveData<>();
  private MutableLiveData<ArrayList<Connection>> mutableList = new MutableLiveData<>();
  private MutableLiveData<Boolean> mutableLoading = new MutableLiveData<>();
  private MutableLiveData<Boolean> mutableReloading = new MutableLiveData<>();

  public ConnectionListViewModel(Application app) {
    super(app);
  }

  public LiveData<ArrayList<Connection>> getAllList() {
    return mutableAllList;
  }

  public LiveData<ArrayList<Connection>> getList() {
    return mutableList;
  }

  public LiveData<Boolean> getLoading() {
    return mutableLoading;
  }

  public LiveData<Boolean> getReloading() {
    return mutableReloading;
  }

  public void loadData() {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> mutableLoading.setValue(true));
    // whenComplete runs on success and on exception, so loading returns to false either way.
    // fetchData posts its list before it returns, so the list reaches the main thread before
    // loading turns false.
    CompletableFuture.runAsync(() -> fetchData(handler))
      .whenComplete(
        (result, ex) -> {
          handler.post(() -> mutableLoading.setValue(false));
        }
      );
  }

  private void fetchData(Handler handler) {
    ArrayList<Connection> list = AlarmGeneratorApplication.Db.getConnections();
    handler.post(
      new Runnable() {
        @Override
        public void run() {
          mutableList.setValue(list);
          mutableAllList.setValue(list);
        }
      }
    );
  }
}
