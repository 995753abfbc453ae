/*
 * Shows the course lessons and collects the user's account details. onCreate builds a one-column
 * RecyclerView over AppConfig's lesson list. Tapping a lesson opens VideoActivity with that
 * lesson's raw video and video id. onCreate also titles the toolbar from the course data and opens
 * the account dialog when this activity's preferences have no true ACCOUNT_IS_OK. onMyAcoount
 * builds that dialog, refills it from the preferences and shows fields according to the chosen
 * role. On save it validates the input, hands the data to the StatisticsDao, writes the
 * preferences and starts a sync through Utils. The DAO is created in onCreate and destroyed in
 * onDestroy.
 */
package quatavik.com.quatavik;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quatavik.com.quatavik.statistics.StatisticsDao;
import quatavik.com.quatavik.statistics.StatisticsImpl;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    private Toolbar mToolbar;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mGridLayoutManager;
    private RecyclerViewAdapter mAdapter;
    /**
     * This is the same list object given to the adapter, and the click handler reads it by
     * position, so the two must stay in step.
     */
    private List<VideoData> list;
    /**
     * The save handler in the account dialog writes user data through this DAO. It is released in
     * onDestroy.
     */
    private StatisticsDao statisticsDao;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Create Dao
        statisticsDao = new StatisticsImpl(this);

        mToolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(mToolbar);

        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        //change the title text color
        mCollapsingToolbar.setExpandedTitleColor(Color.argb(0,50, 155,203));
        // An alpha of 0 in the expanded colour makes the title invisible while the toolbar is
        // expanded. The title appears only once the toolbar collapses, in white.
        mCollapsingToolbar.setCollapsedTitleTextColor(Color.rgb(255,255,255));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        //set a staggeredgridlayoutmanager with 1 column and vertical orientation to recyclerview
        mGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        // Each call returns a new list, so this activity owns its own copy of the lesson entries.
        list =  AppConfig.getVideoDataList();

        mAdapter = new RecyclerViewAdapter(this, list);

        mRecyclerView.setAdapter(mAdapter);

        //handling clicks on recyclerview items
        final Activity activity = this;
        // The reported position is used directly as an index into list. This assumes the adapter
        // shows the entries in list order.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, list.get(position).getTitle());

                Intent playVideo = new Intent(activity, VideoActivity.class);
                // The receiving activity has to read these two extras under exactly these key
                // names.
                playVideo.putExtra("EXTRA_VIDEO_RAW_ID",list.get(position).getRawVideo());
                playVideo.putExtra("EXTRA_VIDEO_ID",list.get(position).getIdVideo());
                activity.startActivity(playVideo);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // do nothing
            }
                })
        );

        //set the Toolbar bar title
        try {
            // If building the course data or setting the title throws, the stack trace is printed
            // and the title stays unset. The rest of onCreate still runs.
            CourseData courseData = AppConfig.getCourseData();
            mCollapsingToolbar.setTitle(courseData.getAppTitle());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Get the shared preferences
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);

        // Check if is necessary ask to user
        if (!sharedPref.getBoolean("ACCOUNT_IS_OK", false)) {

            // Ask user data
            onMyAcoount();
        }
    }

    /**
     * Takes a View so it fits the click-handler signature. It reopens the same dialog, now
     * prefilled if an account was saved before.
     */
    public void onAccount(View v) {

        // Ask user data
        onMyAcoount();
    }

    /**
     * Builds the dialog, fills it, wires the role spinner, the GPS switch and the save button, and
     * only then calls show. The dialog stays open until a save passes validation. Any other exit
     * leaves ACCOUNT_IS_OK unchanged, so onCreate will ask again next time.
     */
    public void onMyAcoount() {

        // Starts at 0, the position that means no role. It is overwritten by the saved role and
        // then by every spinner selection.
        final WrapperInt userRole = new WrapperInt();
        final Activity activity = this;
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.DialogActivity);

        // Set the dialog
        dialog.setContentView(R.layout.account_layout);
        dialog.setTitle(getString(R.string.account_title));

        // Deactivated outside cancel
        dialog.setCanceledOnTouchOutside(false);

        // These lookups go through the dialog because account_layout was set as its content just
        // above. Run before setContentView, they would find nothing.
        final TextInputLayout layoutDistrito = (TextInputLayout) dialog.findViewById(R.id.LayoutDistrito);
        final TextInputLayout layoutZoreOrAre = (TextInputLayout) dialog.findViewById(R.id.LayoutZoreOrAre);
        final TextInputLayout layoutSeccion = (TextInputLayout) dialog.findViewById(R.id.LayoutSeccion);
        final TextInputLayout layoutCasilla = (TextInputLayout) dialog.findViewById(R.id.LayoutCasilla);
        final TextInputLayout layoutCargoCasilla = (TextInputLayout) dialog.findViewById(R.id.LayoutCargoCasilla);
        final TextInputLayout layoutPartido = (TextInputLayout) dialog.findViewById(R.id.LayoutPartido);
        final TextInputLayout layoutCargoPartido = (TextInputLayout) dialog.findViewById(R.id.LayoutCargoPartido);

        final TextInputEditText editTextName = (TextInputEditText) dialog.findViewById(R.id.EditTextName);
        final TextInputEditText editTextLastName = (TextInputEditText) dialog.findViewById(R.id.EditTextLastName);
        final TextInputEditText editTextEmail = (TextInputEditText) dialog.findViewById(R.id.EditTextEmail);
        final TextInputEditText editTextDistrito = (TextInputEditText) dialog.findViewById(R.id.EditTextDistrito);
        final TextInputEditText editTextZoreOrAre = (TextInputEditText) dialog.findViewById(R.id.EditTextZoreOrAre);
        final TextInputEditText editTextSeccion = (TextInputEditText) dialog.findViewById(R.id.EditTextSeccion);
        final TextInputEditText editTextPartido = (TextInputEditText) dialog.findViewById(R.id.EditTextPartido);
        final TextInputEditText editTextCargoPartido = (TextInputEditText) dialog.findViewById(R.id.EditTextCargoPartido);

        final AppCompatSpinner spinnerUserRole = (AppCompatSpinner) dialog.findViewById(R.id.SpinnerUserRole);
        final AppCompatSpinner spinnerCasilla = (AppCompatSpinner) dialog.findViewById(R.id.SpinnerCasilla);
        final AppCompatSpinner spinnerCargo = (AppCompatSpinner) dialog.findViewById(R.id.SpinnerCargoCasilla);

        // The selected position in user_array is the role number. The switches below use it, and
        // it is stored as ACCOUNT_USER_ROLE, so reordering the array changes what saved roles
        // mean.
        ArrayAdapter<CharSequence> adapterUserRole = ArrayAdapter.createFromResource(this, R.array.user_array, android.R.layout.simple_spinner_item);
        adapterUserRole.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUserRole.setAdapter(adapterUserRole);

        // For role 3, saving rejects position 0 of both this spinner and the cargo spinner, so the
        // first array item works as a "not chosen" entry. Saved positions are restored by index.
        ArrayAdapter<CharSequence> adapterCasilla = ArrayAdapter.createFromResource(this, R.array.casilla_array, android.R.layout.simple_spinner_item);
        adapterCasilla.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCasilla.setAdapter(adapterCasilla);

        ArrayAdapter<CharSequence> adapterCargo = ArrayAdapter.createFromResource(this, R.array.cargo_casilla_array, android.R.layout.simple_spinner_item);
        adapterCargo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCargo.setAdapter(adapterCargo);

        final SwitchCompat switchCompat = (SwitchCompat) dialog.findViewById(R.id.SwitchCompatGPS);
        // The switch is hidden right away, yet its checked state is still restored below and saved
        // as ACCOUNT_IS_GPS.
        switchCompat.setVisibility(View.GONE);

        // Set all gone @ inicialization
        layoutDistrito.setVisibility(View.GONE);
        layoutZoreOrAre.setVisibility(View.GONE);
        layoutSeccion.setVisibility(View.GONE);
        layoutCasilla.setVisibility(View.GONE);
        layoutCargoCasilla.setVisibility(View.GONE);
        layoutPartido.setVisibility(View.GONE);
        layoutCargoPartido.setVisibility(View.GONE);

        // Get the shared preferences
        final SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);

        // Fields are refilled only after a completed earlier save. On a first run userRole stays
        // 0, and the switch below shows no role section.
        if (sharedPref.getBoolean("ACCOUNT_IS_OK", false)) {

            // Display the user data
            userRole.value = sharedPref.getInt("ACCOUNT_USER_ROLE", 0);
            editTextName.setText(sharedPref.getString("ACCOUNT_NAME", ""));
            editTextLastName.setText(sharedPref.getString("ACCOUNT_LAST_NAME", ""));
            editTextEmail.setText(sharedPref.getString("ACCOUNT_EMAIL", ""));
            // The spinner position is set straight from the stored role number, because both use
            // the same index.
            spinnerUserRole.setSelection(userRole.value);
            switchCompat.setChecked(sharedPref.getBoolean("ACCOUNT_IS_GPS", false));
        }
        
        // Mirrors the spinner listener's visibility rules and also restores each role's stored
        // values. For example, role 3 gets back its section text and its cargo and casilla spinner
        // positions.
        switch (userRole.value) {
            case 1:
            case 2:
                //Show
                layoutDistrito.setVisibility(View.VISIBLE);
                layoutZoreOrAre.setVisibility(View.VISIBLE);
                //Data
                editTextDistrito.setText(sharedPref.getString("ACCOUNT_DISTRITO", ""));
                editTextZoreOrAre.setText(sharedPref.getString("ACCOUNT_ZORE_OR_ARE", ""));
                break;
            case 3:
                // Show
                layoutSeccion.setVisibility(View.VISIBLE);
                layoutCasilla.setVisibility(View.VISIBLE);
                layoutCargoCasilla.setVisibility(View.VISIBLE);
                // Data
                editTextSeccion.setText(sharedPref.getString("ACCOUNT_SECCION", ""));
                spinnerCargo.setSelection(sharedPref.getInt("ACCOUNT_CARGO", 0));
                spinnerCasilla.setSelection(sharedPref.getInt("ACCOUNT_TIPO_CASILLA", 0));
                break;
            case 4:
                // Show
                layoutPartido.setVisibility(View.VISIBLE);
                layoutCargoPartido.setVisibility(View.VISIBLE);
                // Data
                editTextPartido.setText(sharedPref.getString("ACCOUNT_PARTIDO", ""));
                editTextCargoPartido.setText(sharedPref.getString("ACCOUNT_CARGO_PARTIDO", ""));
                break;
            case 0:
            case 5:
            default:
                break;
        }

        // Every role section is hidden first, so a change from role 3 to role 4 does not leave the
        // section, casilla and cargo fields showing beside the party fields. Values typed into
        // hidden fields stay in their views, but saving reads only the current role's fields.
        spinnerUserRole.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The save handler reads the role from this shared holder, so it always sees the
                // latest selection.
                userRole.value = position;

                layoutDistrito.setVisibility(View.GONE);
                layoutZoreOrAre.setVisibility(View.GONE);
                layoutSeccion.setVisibility(View.GONE);
                layoutCasilla.setVisibility(View.GONE);
                layoutCargoCasilla.setVisibility(View.GONE);
                layoutPartido.setVisibility(View.GONE);
                layoutCargoPartido.setVisibility(View.GONE);

                switch (userRole.value) {
                    case 1:
                    case 2:
                        //Show
                        layoutDistrito.setVisibility(View.VISIBLE);
                        layoutZoreOrAre.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // Show
                        layoutSeccion.setVisibility(View.VISIBLE);
                        layoutCasilla.setVisibility(View.VISIBLE);
                        layoutCargoCasilla.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // Show
                        layoutPartido.setVisibility(View.VISIBLE);
                        layoutCargoPartido.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                    case 5:
                    default:
                        break;
                }
            }

            // With nothing selected the role falls back to 0, which the save handler rejects as
            // missing data.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Default
                userRole.value = 0;
            }
        });

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // requestPermissions is asynchronous, so the recheck just after it usually still
                // fails and unchecks the switch. The switch stays on only if the permission was
                // already granted.
                if (isChecked){
                    //Request to GPS permission
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }

                    // Uncheck if the permission is still not granted
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        switchCompat.setChecked(false);
                    }
                }
            }
        });

        // All validation and storage happen in this click handler. Nothing is written while the
        // user edits the fields.
        final Button button = (Button) dialog.findViewById(R.id.AccountSaveButton);

        button.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Result code read by the final if/else: 0 means saved, 1 means required data is
                // missing, and -1 means the email is invalid. Each picks its own toast.
                int status = 0;

                // Get new data
                String name = editTextName.getText().toString();
                String lastName = editTextLastName.getText().toString();
                String email = editTextEmail.getText().toString();
                String distrito = editTextDistrito.getText().toString();
                String zoreOrAre = editTextZoreOrAre.getText().toString();
                String seccion = editTextSeccion.getText().toString();
                // Spinner positions, not texts, are validated and stored for casilla and cargo.
                int casilla = spinnerCasilla.getSelectedItemPosition();
                int cargoCasilla = spinnerCargo.getSelectedItemPosition();
                String partido = editTextPartido.getText().toString();
                String cargoPartido = editTextCargoPartido.getText().toString();

                // Falta información obligatoria
                if (userRole.value == 0 || !Utils.isValue(name) || !Utils.isValue(lastName)) {
                    // Required fields are checked before the email. With an empty name and a bad
                    // email, the user sees the missing-data message, not the email message.
                    status = 1;
                }
                else {
                    // Check email is ok
                    if (!Utils.isEmail(email)) {
                        // Nothing is put into the editor on this path, so the preferences stay
                        // unchanged.
                        status = -1;
                    }
                    else {
                        // Set data to Hash Map
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Mirrors the preference keys, but every value is a string. For example,
                        // role 3 goes in as "3" and casilla position 2 as "2". The role is always
                        // included.
                        final Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("ACCOUNT_USER_ROLE", Integer.toString(userRole.value));

                        // Each valid branch puts its fields into both the editor and the map and
                        // then calls setUserData. A failing branch puts nothing, so the later
                        // commit writes nothing.
                        switch (userRole.value) {
                            case 1:
                            case 2:
                                // Check data is ok
                                if (!Utils.isValue(distrito) || !Utils.isValue(zoreOrAre)) {
                                    // For roles 1 and 2, both the district and the zone text must
                                    // pass Utils.isValue.
                                    status = 1;
                                }
                                else {
                                    // Set data to Hash Map
                                    editor.putString("ACCOUNT_DISTRITO", distrito);
                                    editor.putString("ACCOUNT_ZORE_OR_ARE", zoreOrAre);
                                    parameters.put("ACCOUNT_DISTRITO", distrito);
                                    parameters.put("ACCOUNT_ZORE_OR_ARE", zoreOrAre);

                                    //Save data
                                    statisticsDao.setUserData(Utils.getIdAndroid(activity), Utils.getNow(),
                                            name, lastName, email, false, parameters);
                                }
                                break;
                            case 3:
                                // Check data is ok
                                if (!Utils.isValue(seccion) || casilla <= 0 || cargoCasilla <= 0) {
                                    // Both spinners must be past position 0. For example, a
                                    // section "105" with casilla 2 and cargo 0 ends with status 1,
                                    // and the dialog stays open.
                                    status = 1;
                                }
                                else {
                                    // Set data to Hash Map
                                    editor.putString("ACCOUNT_SECCION", seccion);
                                    editor.putInt("ACCOUNT_TIPO_CASILLA", casilla);
                                    editor.putInt("ACCOUNT_CARGO", cargoCasilla);
                                    parameters.put("ACCOUNT_SECCION", seccion);
                                    parameters.put("ACCOUNT_TIPO_CASILLA", Integer.toString(casilla));
                                    parameters.put("ACCOUNT_CARGO", Integer.toString(cargoCasilla));

                                    //Save data
                                    statisticsDao.setUserData(Utils.getIdAndroid(activity), Utils.getNow(),
                                            name, lastName, email, false, parameters);
                                }
                                break;
                            case 4:
                                // Check data is ok
                                if (!Utils.isValue(partido) || !Utils.isValue(cargoPartido)) {
                                    // For role 4, the party and the party cargo must both pass
                                    // Utils.isValue.
                                    status = 1;
                                }
                                else {
                                    // Set data to Hash Map
                                    editor.putString("ACCOUNT_PARTIDO", partido);
                                    editor.putString("ACCOUNT_CARGO_PARTIDO", cargoPartido);
                                    parameters.put("ACCOUNT_PARTIDO", partido);
                                    parameters.put("ACCOUNT_CARGO_PARTIDO", cargoPartido);

                                    //Save data
                                    statisticsDao.setUserData(Utils.getIdAndroid(activity), Utils.getNow(),
                                            name, lastName, email, false, parameters);
                                }
                                break;
                            // Role 5 needs no extra fields, so the map sent to the DAO holds only
                            // the role.
                            case 5:
                                //Save data
                                statisticsDao.setUserData(Utils.getIdAndroid(activity), Utils.getNow(),
                                        name, lastName, email, false, parameters);
                                break;
                            case 0:
                            default:
                                // Role 0 is already rejected by the first check. This branch only
                                // catches positions outside 1 to 5.
                                status = 1;
                                break;
                        }

                        // The DAO call has already happened at this point. The common keys and the
                        // flag are added only on success, and the editor is committed after this
                        // block.
                        if (status == 0) {
                            // Set if GPS is active in success action
                            editor.putInt("ACCOUNT_USER_ROLE", userRole.value);
                            editor.putBoolean("ACCOUNT_IS_GPS", switchCompat.isChecked());
                            editor.putString("ACCOUNT_NAME", editTextName.getText().toString());
                            editor.putString("ACCOUNT_LAST_NAME", editTextLastName.getText().toString());
                            editor.putString("ACCOUNT_EMAIL", editTextEmail.getText().toString());
                            // Once this flag is committed, onCreate stops opening the dialog by
                            // itself. The user can still reach it through onAccount.
                            editor.putBoolean("ACCOUNT_IS_OK", true);
                        }

                        // Commit the edits!
                        editor.commit();
                    }
                }

                // Error no hay datos
                if (status == 1) {
                    // Show error and not continue
                    Toast.makeText(activity, getString(R.string.acount_not_found), Toast.LENGTH_LONG).show();
                }
                else if (status == -1) {
                    // Bad email
                    Toast.makeText(activity, getString(R.string.acount_email_not_found), Toast.LENGTH_LONG).show();
                }
                else {
                    // Show success and close
                    Toast.makeText(activity, getString(R.string.acount_success), Toast.LENGTH_LONG).show();
                    // The dialog closes only on success, so after an error the entered values stay
                    // for correction. The sync that follows gets null because no broadcast is
                    // waiting to be finished.
                    dialog.dismiss();

                    // Run synchronization
                    Utils.syncData(activity, null);
                }
            }
        });

        // Let's display the AppCompatDialog!
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Destroy
        if (statisticsDao != null) {
            // The null check covers the case where onCreate never assigned the DAO.
            statisticsDao.destroy();
        }
    }

    /**
     * Anonymous listeners can only capture final locals, so the role lives in this mutable holder.
     * That way the spinner listener and the save handler share one value.
     */
    private static class WrapperInt {
        int value;
    }
}
