/*
 * Lists the protocol categories fetched from the server and lets the user open one. onCreate
 * starts a GetProtocolCategory task. Its onPreExecute shows a loading dialog, and doInBackground
 * calls getProtocolCategories to post the request and parse the JSON into loadedCategories.
 * onPostExecute, on the UI thread, copies the results into categoryList and binds the list; on a
 * Success with at least one entry, it also replaces the cached Protocol rows in the local
 * categories table. Tapping a row opens ProtocolListActivity for that category. When nothing
 * loads, a try-again button reruns the task with a new instance.
 */
package com.prirero.mj.protocolpedia;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.torvevio.android.ui.util.LoadingDialog;
import com.prirero.mj.protocolpedia.adapters.CategoryAdapter;
import com.prirero.mj.protocolpedia.domain.Category;
import com.prirero.mj.protocolpedia.service.HttpWorkClass;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolActivity extends Activity {


    String title;
    /**
     * Backing list of the adapter. It is rebuilt from loadedCategories in each onPostExecute and
     * indexed by row position on a tap.
     */
    List<Category> categoryList;
    List<Category> loadedCategories;// filled off the UI thread, swapped in by onPostExecute
    ListView categoryListView;
    CategoryAdapter adapter;
    String className;
    ProgressBar bar;
    LinearLayout barHolder;
    Button updateForum;
    /**
     * Created in onPreExecute and set back to null once it is dismissed in onPostExecute.
     */
    LoadingDialog mLoadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_activity);

        title = getIntent().getStringExtra("title");
        setTitle(title);


        findViews();


        // Each creation triggers a fresh network fetch, and the blocking HTTP call runs on the
        // task's background thread.
        new GetProtocolCategory().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findViews() {

        categoryListView = (ListView) findViewById(R.id.thelist);
        categoryList = new ArrayList<Category>();

        barHolder = (LinearLayout) findViewById(R.id.barholder);
        bar = new ProgressBar(this);
        updateForum = (Button) findViewById(R.id.update_forums);
        updateForum.setText("Update Protocol Data");

    }

    /**
     * Starts UpdateProtocolsActivity regardless of which view v is.
     */
    public void onClick(View v) {
        startActivity(new Intent(this, UpdateProtocolsActivity.class));
    }

    /**
     * Runs on the background thread of GetProtocolCategory. It returns "Success" or another server
     * "result" string, "Disconnect" for an empty response, and "Fail" for any exception, including
     * bad JSON or a non-numeric CategoryId. Entries parsed before an exception are dropped.
     */
    private String getProtocolCategories() {

        ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
        // Requests the categories whose type is Protocol.
        httpParams.add(new BasicNameValuePair("CategoryType", "Protocol"));
        httpParams.add(new BasicNameValuePair("ParentId", ""));

        // A fresh list is filled so a retry does not add to the results of an earlier attempt.
        loadedCategories = new ArrayList<Category>();


        String strResponse;
        try {
            HttpWorkClass httpWork = new HttpWorkClass(
                    Global.GET_CATEGORIES, httpParams);
            String response = httpWork.callHttpPost();

            // An empty body is reported as "Disconnect" without parsing. Any other body must be a
            // JSON object with a "result" field; otherwise the parse throws and the result becomes
            // "Fail".
            if (!response.equals("")) {
                JSONObject jsonObj = new JSONObject(response);
                strResponse = jsonObj.getString("result");

                // Any other result string is returned unchanged with an empty list. onPostExecute
                // shows no toast for it but still reveals the try-again button.
                if (strResponse.equals("Success")) {
                    JSONArray myArray = (JSONArray) jsonObj.get("Category");

                    for (int i = 0; i < myArray.length(); i++) {
                        JSONObject obj = (JSONObject) myArray.get(i);
                        Category protocolCategory = new Category();
                        protocolCategory.setName(obj.get("CategoryName").toString());
                        protocolCategory.setNumber(obj.get("NumberOfItems").toString());
                        // CategoryId must be an integer string. It becomes both the id passed on
                        // to ProtocolListActivity and the image id stored in the cache.
                        protocolCategory.setPreCatId( Integer.parseInt(obj.getString("CategoryId")));
                        protocolCategory.setCategoryType(obj.getString("CategoryType"));
                        protocolCategory.setImageId(protocolCategory.getPrevCatId());

                        loadedCategories.add(protocolCategory);
                    }
                }
            } else {
                strResponse = "Disconnect";
            }

        } catch (Exception e) {
            strResponse = "Fail";
            loadedCategories.clear();
            Log.w("FAILED", e.toString());
            e.printStackTrace();
        }

        return strResponse;
    }

    /**
     * listnum is the tapped row's position. It matches the index in categoryList because the
     * adapter is built from that same list.
     */
    private void startActivityForClassName(int listnum) {
        Intent intent = new Intent(ProtocolActivity.this, ProtocolListActivity.class);
        intent.putExtra("prevCatId", categoryList.get(listnum).getPrevCatId());
        intent.putExtra("title", categoryList.get(listnum).getName());

        startActivity(intent);
    }

    private class GetProtocolCategory extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog stays up for the whole
            // request.
            mLoadingProgress = new LoadingDialog(ProtocolActivity.this);
            mLoadingProgress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return getProtocolCategories();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
                mLoadingProgress.dismiss();
                mLoadingProgress = null;
            }
            // Runs for every outcome. On any non-Success result loadedCategories is empty, so the
            // list is emptied and the try-again check below fires.
            categoryList.clear();
            categoryList.addAll(loadedCategories);

            if (result.equals("Success")) {

                // A new adapter and click listener are attached on each successful load, including
                // retries.
                adapter = new CategoryAdapter(ProtocolActivity.this, R.layout.categories_element, categoryList);

                categoryListView.setAdapter(adapter);
                categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> listView, View arg1,
                                            int arg2, long arg3) {
                        startActivityForClassName(arg2);
                    }

                });
                // Replace the locally cached protocol categories with the fetched ones
                if (categoryList.size() > 0) {
                    DataBaseHelper myDb = new DataBaseHelper(
                            ProtocolActivity.this);
                    SQLiteDatabase db = myDb.getWritableDatabase();

                    // Deleting first keeps repeated loads from piling up duplicate rows. Only rows
                    // of type Protocol are touched.
                    String sql = "delete from categories where CategoryType = 'Protocol'";
                    db.execSQL(sql);

                    // Values are positional, so their order must follow the table's column order.
                    // The three placeholders take the image id, name and item count as bound
                    // strings.
                    sql = "insert into categories values ('Protocol', ?,'',?,'','',?, '0', '0','Yes')";
                    for (int i = 0; i < categoryList.size(); i++) {
                        Category cat = categoryList.get(i);
                        db.execSQL(sql, new Object[] {
                                String.valueOf(cat.getImageId()),
                                String.valueOf(cat.getName()),
                                String.valueOf(cat.getNumber()) });
                    }

                    db.close();
                    myDb.close();
                }
            } else if (result.equals("Disconnect")) {

                Toast.makeText(ProtocolActivity.this,
                        "Connection Error! Please check your network.",
                        Toast.LENGTH_SHORT).show();
            } else if (result.equals("Fail")) {
                Toast.makeText(ProtocolActivity.this,
                        "Failed to get protocol",
                        Toast.LENGTH_SHORT).show();
            }

            // Also true after a Success with no entries, so the user can retry an empty result.
            if (categoryList.size() == 0)
                findViewById(R.id.btnTryAgain).setVisibility(View.VISIBLE);
        }

    }

    /**
     * An AsyncTask instance can execute only once, so each retry needs a new GetProtocolCategory.
     * Hiding the button first means it cannot be tapped again while this fetch runs.
     */
    public void doTryAgain(View v) {
        findViewById(R.id.btnTryAgain).setVisibility(View.GONE);
        new GetProtocolCategory().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the analytics tracker records this screen's
        // visible span.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
