/*
 * Keeps the command list screen's state in LiveData and exchanges it with a server through
 * RequestHandler. loadDataFromServer fetches /getframelist on a background task, parses the body
 * with Gson into Command items plus CustomInformation, and publishes the items to both the full
 * and the filtered list. filterData then narrows the full list into the filtered one by
 * description. sendCommand posts one alarm code as JSON to /sendframe and publishes a label on
 * success. Every LiveData write goes through a main-looper Handler because setValue may only be
 * called on the main thread.
 */
package it.zalberel.ui.main;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import it.zalberel.data.model.Command;
import it.zalberel.data.model.Connection;
import it.zalberel.data.model.CustomInformation;
import it.zalberel.data.model.MyJson;
import it.zalberel.http.RequestHandler;
import it.zalberel.http.RequestListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityViewModel extends AndroidViewModel {

    /**
     * Unfiltered list from the last successful load; filterData expects it back as allObjects.
     */
    private MutableLiveData<ArrayList<Command>> mutableAllList = new MutableLiveData<>();
    /**
     * List actually shown: the full list after a load, or the subset from filterData.
     */
    private MutableLiveData<ArrayList<Command>> mutableList = new MutableLiveData<>();
    private MutableLiveData<Boolean> mutableLoading = new MutableLiveData<>();
    private MutableLiveData<Boolean> mutableReloading = new MutableLiveData<>();
    private MutableLiveData<String> mutableSendCommandOK = new MutableLiveData<>();
    private MutableLiveData<CustomInformation> mutableCustomInformation = new MutableLiveData<>();

    public MainActivityViewModel(Application application) {
        super(application);
    }

    public LiveData<ArrayList<Command>> getAllList() {
        return mutableAllList;
    }

    public LiveData<ArrayList<Command>> getList() {
        return mutableList;
    }

    public LiveData<CustomInformation> getCustomInformation() {
        return mutableCustomInformation;
    }

    public LiveData<Boolean> getLoading() {
        return mutableLoading;
    }

    public LiveData<Boolean> getReloading() {
        return mutableReloading;
    }

    public LiveData<String> getSendCommandOK() {
        return mutableSendCommandOK;
    }

    /**
     * The loading flag is set before the async work and cleared in whenComplete, so it clears even
     * if fetchFromServer throws. It clears when fetchFromServer returns, which these callbacks do
     * not tie to the response arriving.
     */
    public void loadDataFromServer(Connection connection) {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> mutableLoading.setValue(true));
        CompletableFuture.runAsync(() -> fetchFromServer(handler,connection))
                .whenComplete((result,ex) -> handler.post(() -> mutableLoading.setValue(false)));
    }

    private void fetchFromServer(Handler handler,Connection connection ) {

        RequestHandler http_handler = RequestHandler.getInstance();
        http_handler.make_get_Request(getApplication().getApplicationContext(),
                connection.getServerUrl() +"/getframelist",
                new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        String server_response;
                        try {
                            server_response = new String(response, "UTF-8");
                            Log.d("AGApplication", server_response);

                            GsonBuilder gson = new GsonBuilder();
                            gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The TypeToken keeps the generic argument Command, so Gson builds
                            // Command items rather than untyped maps.
                            Type collectionType = new TypeToken<MyJson<Command>>(){}.getType();

                            MyJson<Command> myJson = gson.create().fromJson(server_response,collectionType);
                            final ArrayList<Command> list = myJson.getItems();

                            // The same body is parsed a second time into CustomInformation, so its
                            // fields come from the same top-level JSON as the item list.
                            final CustomInformation customInformation = gson.create().fromJson(server_response,CustomInformation.class);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Both lists get the same instance, which resets any active
                                    // filter on every reload.
                                    mutableList.setValue(list);
                                    mutableAllList.setValue(list);
                                    mutableCustomInformation.setValue(customInformation);
                                }
                            });


                        } catch (UnsupportedEncodingException e) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        String server_response;

                        try {
                            Log.d("Status code", String.valueOf(statusCode));


                            // A 500, or a failure with no body, shows fixed text instead of the
                            // body. Any other failure shows the decoded body in a toast.
                            if (statusCode == 500 || response == null) {
                                server_response = "Connection refused";
                            } else {
                                server_response = new String(response, "UTF-8");
                                Log.d("Server response KO", server_response);
                            }
                            final String server_response_string = server_response;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplication().getApplicationContext(), server_response_string, Toast.LENGTH_LONG).show();
                                }
                            });


                        } catch (UnsupportedEncodingException e1) {

                        }



                    }
                });
    }
    /**
     * Builds a new list and never changes allObjects, so clearing the query restores every item.
     * For example, "ICU" matches a description of "Bed 3 icu". An empty query matches all items.
     * It calls setValue directly, so it must be called on the main thread.
     */
    public void filterData(String newText,ArrayList<Command> allObjects) {

        ArrayList<Command> list = new ArrayList<>();

        // Case-insensitive match on the description
        String query = newText.toLowerCase();
        for(Command c :allObjects ) {
            if(c.getDescription().toLowerCase().contains(query)) {
                list.add(c);
            }
        }
        mutableList.setValue(list);
    }

    /**
     * Uses the same loading-flag pattern as loadDataFromServer, with the same timing.
     */
    public void sendCommand(Command command,String type,Connection connection) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> mutableLoading.setValue(true));
        CompletableFuture.runAsync(() -> sendCommandToServer(handler,command,type,connection))
                .whenComplete((result,ex) -> handler.post(() -> mutableLoading.setValue(false)));
    }

    private void sendCommandToServer(Handler handler, Command command, String type,Connection connection) {

        RequestHandler http_handler = RequestHandler.getInstance();
        // A type other than start, end or silence leaves the key empty, and the request is still
        // sent with items [""].
        String lKey="";
        if (type.equals("start"))
            lKey= command.getStartalarmcode();

        else if (type.equals("end"))
            lKey= command.getEndalarmcode();

        else if (type.equals("silence"))
            lKey = command.getSilencealarmcode();


        // The body carries the patient and bed fields plus a one-element items array. For example,
        // type "end" sends items [endalarmcode].
        JSONObject obj = new JSONObject();
        try {
            obj.put("bedid",command.getBedid());
            obj.put("bedname",command.getBedname());
            obj.put("patientname",command.getPatientname());
            obj.put("patientid",command.getPatientid());
            obj.put("departmentname",command.getDepartmentname());
            JSONArray arr = new JSONArray();
            arr.put(lKey);
            obj.put("items",arr);
        } catch (JSONException e) {

            // If a put fails, the fields added before it are still sent.
            e.printStackTrace();
        }

        final String payload = obj.toString();

        Log.d("AGApplication","Payload: "+payload);
        // The label published on success, for example "silence alarm" for type "silence".
        final String lType = type + " alarm";

        final StringEntity entity;

        entity = new StringEntity(payload, ContentType.APPLICATION_JSON);

        http_handler.make_post_Request(getApplication().getApplicationContext(),
                entity,
                connection.getServerUrl() +"/sendframe",
                new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        String server_response;
                        try {
                            server_response = new String(response, "UTF-8");
                            Log.d("AGApplication", server_response);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Publishes only the label. The server body is logged and not
                                    // otherwise used.
                                    mutableSendCommandOK.setValue(lType);

                                }
                            });
                        } catch (UnsupportedEncodingException e) {
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        String server_response;

                        try {
                            Log.d("Status code", String.valueOf(statusCode));

                            // Same failure handling as the fetch: fixed text for a 500 or a
                            // missing body, otherwise the decoded body shown in a toast.
                            if (statusCode == 500 || response == null) {
                                server_response = "Connection refused";
                            } else {
                                server_response = new String(response, "UTF-8");
                                Log.d("Server response KO", server_response);
                            }
                            final String server_response_string = server_response;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplication().getApplicationContext(), server_response_string, Toast.LENGTH_LONG).show();
                                }
                            });


                        } catch (UnsupportedEncodingException e1) {

                        }

                    }
                });
    }

}
