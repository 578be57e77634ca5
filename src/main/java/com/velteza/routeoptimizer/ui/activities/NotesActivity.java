/*
 * Lists the notes of one address on the current route and opens the add and preview screens.
 * onResume reloads the list from the DBAdapter on a background task, so notes added elsewhere
 * appear on return. A swipe asks the server for the current route. The success, no-internet and
 * error handlers all stop the spinner, clear isNoteListRefreshing and reload from the database. A
 * delete response removes the note held in noteToDeleteId locally only when the server reports
 * success.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.NoteAdapter;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.Note;
import com.velteza.routeoptimizer.lib.service.requestdata.GetRouteByIdRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.NoteDeletedResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.MyLog;

import java.util.ArrayList;

public class NotesActivity extends BaseActivity {

    /**
     * Extra key shared with NotePreviewActivity, which reads the note's database id under it.
     */
    public static String EXTRAS_NOTE_ID = "extrasNoteId";
    /**
     * Null until the first database load finishes; item clicks index into it by list position.
     */
    ArrayList<Note> noteList;
    NoteAdapter noteAdapter;
    /**
     * Stays -1 when the intent carries no addressId; the add screen receives the same value.
     */
    long currentAddressId = -1;
    private ListView list;
    private Button addNote;
    private long noteToDeleteId = -1;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Guards against overlapping swipe refreshes; each server handler below resets it.
     */
    private boolean isNoteListRefreshing;

    @Override
    protected void initGui() {

    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notes_activity);

        if (AppUtils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getExtras();

        initUi();
        trackScreen();
        checkReadWriteExternalStoragePermission(true);
    }

    private void getExtras() {
        Intent intent = this.getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            currentAddressId = extra.getLong("addressId", -1);
        }
    }

    private void initUi() {
        addNote = (Button) findViewById(R.id.notes_activity_add);
        list = (ListView) findViewById(R.id.notes_activity_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        addNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentNoteAdd = new Intent(NotesActivity.this, NoteAddActivity.class);
                // The add screen receives the same address id this list was filtered by.
                intentNoteAdd.putExtra("addressId", currentAddressId);
                startActivity(intentNoteAdd);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The preview opens only when the storage permission check returns true.
                if ( NotesActivity.this.checkReadWriteExternalStoragePermission(true) ) {

                    Intent intentNotePreviewActivity = new Intent(NotesActivity.this, NotePreviewActivity.class);
                    // noteList is the same list handed to the adapter, so the clicked position
                    // maps to the right note.
                    intentNotePreviewActivity.putExtra(EXTRAS_NOTE_ID, noteList.get(position).getDataBaseId());
                    startActivity(intentNotePreviewActivity);
                }
            }
        });

        // Starts empty; loadNotesFromDB supplies the rows.
        noteAdapter = new NoteAdapter(this, new ArrayList<Note>());
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(noteAdapter);
        // The fade-in wrapper needs the list view to animate rows as they appear.
        alphaInAnimationAdapter.setAbsListView(list);
        list.setAdapter(alphaInAnimationAdapter);

        setSwipeRefreshLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also covers the first display after onCreate.
        loadNotesFromDB();
    }

    private void refreshNotesFromServer() {
        GetRouteByIdRequestData requestData = new GetRouteByIdRequestData();
        // The whole current route is requested; the handler then only reloads notes from the
        // database.
        requestData.setRouteID(DBAdapter.getInstance(this).getCurrentRoute().getRouteId());
        doWork(Work.WORK_GET_ROUTE_BY_ID, requestData, true);
    }

    private void loadNotesFromDB() {
        AsyncTask<Void, Void, ArrayList<Note>> task = new AsyncTask<Void, Void, ArrayList<Note>>() {
            protected ArrayList<Note> doInBackground(Void... params) {
                // Database reads run off the main thread; the list is filtered by address id and
                // current route id.
                String routeId = DBAdapter.getInstance(NotesActivity.this).getCurrentRoute()
                        .getRouteId();
                return DBAdapter.getInstance(NotesActivity.this).getAllNotes(currentAddressId,
                        routeId);
            }

            protected void onPostExecute(ArrayList<Note> result) {
                // A null result becomes an empty list, so the adapter and item clicks never get
                // null.
                if (result != null) {
                    noteList = result;
                } else {
                    noteList = new ArrayList<Note>();
                }
                noteAdapter.setNoteList(noteList);
            }
        };
        task.execute();
    }

    @Override
    public void onOkHandler(ServerResponse response) {
        // The two work ids are checked independently; other ids fall through untouched.
        if (response.getWorkID() == Work.WORK_GET_ROUTE_BY_ID) {
            loadNotesFromDB();

            swipeRefreshLayout.setRefreshing(false);
            isNoteListRefreshing = false;

            MyLog.info(TAG, "Note list refresh - finished");
        }
        if (response.getWorkID() == Work.WORK_DELETE_NOTE) {
            NoteDeletedResponseData noteDeletedResponseData = (NoteDeletedResponseData) response
                    .getData();
            // The local row is deleted only after the server confirms, then the list is reloaded.
            if (noteDeletedResponseData.getNoteStatus()) {
                DBAdapter.getInstance(NotesActivity.this).deleteNote(noteToDeleteId);

                loadNotesFromDB();
                Toast.makeText(this, R.string.ksMsgNoteDeleted, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.ksMsgNoteDeletedError, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onNoInetHandler(AbstractServerResponse message) {
        super.onNoInetHandler(message);

        // Without internet the refresh still ends and shows whatever is stored locally.
        swipeRefreshLayout.setRefreshing(false);
        isNoteListRefreshing = false;
        loadNotesFromDB();
    }

    @Override
    public void onErrorHandler(AbstractServerResponse message) {
        super.onErrorHandler(message);
        swipeRefreshLayout.setRefreshing(false);
        isNoteListRefreshing = false;
        loadNotesFromDB();
    }

    private void setSwipeRefreshLayout() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A second swipe while a request is running is logged and ignored.
                if (!isNoteListRefreshing) {
                    isNoteListRefreshing = true;

                    MyLog.info(TAG, "Note list refresh - start refreshing ...");
                    refreshNotesFromServer();

                } else {
                    MyLog.info(TAG, "Note list refresh - another refresh in progress ...");
                }
            }
        });

        // Four color resources cycle in the refresh spinner.
        swipeRefreshLayout.setColorScheme(R.color.blue_dark2, R.color.gray_10, R.color.blue_dark2,
                R.color.gray_20);
    }
}
