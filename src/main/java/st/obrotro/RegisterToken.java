/*
 * Subscribes the device to the "st.rignsignals" topic and posts the current Firebase token,
 * together with a fixed app id, to a token endpoint on a background AsyncTask. The Context
 * overload uploads only when no registration id is stored in the "reg_app" preferences. The task
 * stores the integer "response" field of the server's JSON reply as that id, so later calls skip
 * the upload. The token-only overload skips the stored-id check and, having no context, discards
 * the returned id.
 */
package st.obrotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterToken {
    public void register(Context mcontext) {
        FirebaseMessaging.getInstance().subscribeToTopic("st.rignsignals");

        // getToken can return null before a token exists; doInBackground then sends nothing, and
        // the next call retries because no id was saved.
        String token = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences reg_app = mcontext.getSharedPreferences("reg_app", Context.MODE_PRIVATE);
        // 0 is the default and means no id has been stored yet.
        int id = reg_app.getInt("reg_id", 0);
        // Only send the token if no registration id was stored yet
        if(id == 0){
            new JsonTask(mcontext).execute(token);
        }

    }

    public void register(String token){
        new JsonTask().execute(token);
    }


    private class JsonTask extends AsyncTask<String, String, String> {
        private Context mContext;

        public JsonTask(Context context) {
            mContext = context;
        }
        public JsonTask(){

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Does nothing when the task was built without a context.
         */
        protected void save_reg_id(int id) {
            if(mContext!=null) {
                SharedPreferences reg_app = mContext.getSharedPreferences("reg_app", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = reg_app.edit();
                edit.putInt("reg_id", id);
                edit.apply();
            }
        }



        @Override
        protected String doInBackground(String... params) {
            String token = params[0];
            if(token != null && !token.isEmpty()) {
                OkHttpClient client = new OkHttpClient();
                RequestBody body = new FormBody.Builder()
                        .add("token", token)
                        .add("appid", "st.obrotro").build();
                Request request = new Request.Builder()
                        .url(System.getProperty("tokens_url", "https://www.tokens-host.example/ringsignal/tokens"))
                        .post(body)
                        .build();
                try {
                    // A synchronous call is used because this already runs on the task's
                    // background thread.
                    Response res = client.newCall(request).execute();
                    String resBody = res.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(resBody);
                        // getInt throws when "response" is missing or not a number. The exception
                        // is caught below and no id is saved, so a later register call posts
                        // again.
                        int id = jsonObject.getInt("response");
                        save_reg_id(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The result is always null, and onPostExecute does nothing with it.
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
