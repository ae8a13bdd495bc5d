/*
 * Holds the catalogue of subscription programs, stored as Gson JSON in encrypted preferences and
 * refreshed when DataSyncManager delivers a "subscription_programs_list" array under the
 * "subscription_manager" key. The constructor loads the saved programs and the user's selected
 * monitors, then registers for updates; saveProgramsList replaces the in-memory list and rewrites
 * the stored copy. selectProgram picks a program to offer: a preferred program wins outright,
 * otherwise the choice depends on the current program's type and monitor allowance, falling back
 * to the upsale target or a paid program that covers the needed monitor count.
 */
package com.quataza.websecurity.logdogcommon.subscription;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.datasync.DataChangeListener;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionManager implements DataChangeListener {

    private static SubscriptionManager instance = null;

    /**
     * First use builds the manager, which loads stored data and registers as a listener.
     */
    public static SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    private SubscriptionPrefs prefs = new SubscriptionPrefs();
    private ArrayList<Program> programs;
    private ArrayList<String> selectedMonitors;

    /**
     * Throws instead of creating, so it only succeeds after getInstance has run.
     */
    public static SubscriptionManager requireInstance() {
        if (instance == null) {
            throw new RuntimeException("Not initialized Subscription Manager");
        }
        return instance;
    }

    private SubscriptionManager() {
        loadPrograms();
        loadSelectedMonitors();
        DataSyncManager.getInstance().addListener(this, "subscription_manager");
    }

    /**
     * Exact, case-sensitive name match; a null or empty name returns null without scanning.
     */
    public Program findProgram(String programName) {
        if (!TextUtils.isEmpty(programName)) {
            for (Program program : programs) {
                if (TextUtils.equals(programName, program.getName())) {
                    return program;
                }
            }
        }

        return null;
    }

    private int computeLimit(int limit, int unlocked) {
        // The needed count is the largest of the given limit, the number of selected monitors and
        // the unlocked count; for example, limit 2 with 4 selected monitors and unlocked 3 gives
        // 4.
        limit = Math.max(limit, Math.max(selectedMonitors.size(), unlocked));
        return limit;
    }

    private Program pickProgram(Program currentProgram, String savedProgramName, int limit, int unlocked) {
        Program result;
        // A preferred program overrides every other rule below.
        Program alreadyActiveProgram = findActiveProgram();
        if (alreadyActiveProgram != null) {
            result = alreadyActiveProgram;
        } else {
            limit = computeLimit(limit, unlocked);
            Program savedProgram = SubscriptionManager.requireInstance().findProgram(savedProgramName);
            // Both a free current program whose saved program already covers the needed count and
            // a paid current program that covers it itself lead to the current program's upsale
            // target.
            if (currentProgram.getProgramType() == Authorization.ProgramType.FREE_PROGRAM
                    && limit <= savedProgram.getServices().getMonitorsCount()) {
                result = findProgram(currentProgram.getUpsale());
            } else if (currentProgram.getProgramType() == Authorization.ProgramType.PAID_PROGRAM
                    && limit <= currentProgram.getServices().getMonitorsCount()) {
                result = findProgram(currentProgram.getUpsale());
            } else {
                // Otherwise a paid program covering one more than the needed count is sought,
                // falling back to the upsale when none qualifies; a needed count of 4 searches
                // with 5.
                result = findPaidProgram(limit + 1);
                if (result == null) {
                    result = findProgram(currentProgram.getUpsale());
                }
            }
        }
        return result;
    }

    private Program findActiveProgram() {
        // Looping over a shallow clone means a clear and refill of programs by saveProgramsList
        // during the loop does not disturb it.
        for (Program program : (ArrayList<Program>) programs.clone()) {
            if (program.isPreferred()) {
                return program;
            }
        }

        return null;
    }

    /**
     * Only paid, non-special programs with at least one offer qualify; the first becomes the pick
     * and later ones replace it as isBetterProgram allows.
     */
    private Program findPaidProgram(int limit) {
        Program result = null;

        for (Program program : (ArrayList<Program>) programs.clone()) {
            if (program.getProgramType() == Authorization.ProgramType.PAID_PROGRAM
                    && program.getIabData().size() != 0
                    && !program.isSpecial()) {

                if (result == null || isBetterProgram(result, program, limit)) {
                    result = program;
                }
            }
        }

        return result;
    }

    // A monitors count of -1 stands for unlimited monitors
    private boolean isBetterProgram(Program currentResult, Program candidate, int limit) {
        // A candidate replaces the pick only while the pick falls short of limit and the candidate
        // meets it or is unlimited; with limit 5, a pick of 3 gives way to a candidate of 10, but
        // a pick of 5 is kept.
        return currentResult.getServices().getMonitorsCount() < limit
                && (limit <= candidate.getServices().getMonitorsCount()
                    || candidate.getServices().getMonitorsCount() == -1);
    }

    /**
     * Returns null when savedProgramName is empty or unknown; otherwise the saved program becomes
     * the current one, initialProgramName becomes the name whose allowance is checked for free
     * programs, monitorsOwned the limit and maxLimit the unlocked count.
     */
    public Program selectProgram(String savedProgramName,
                                 String initialProgramName,
                                 int monitorsOwned,
                                 int maxLimit) {
        Program result = null;

        if (!TextUtils.isEmpty(savedProgramName)) {
            Program savedProgram = findProgram(savedProgramName);
            if (savedProgram != null) {
                result = pickProgram(savedProgram, initialProgramName, monitorsOwned, maxLimit);
            }
        }

        return result;
    }

    private void loadPrograms() {
        Gson gson = new Gson();
        String programsJson = prefs.getPrefString("subscription_programs_data");
        // A missing or empty stored string starts with an empty list.
        if (TextUtils.isEmpty(programsJson)) {
            programs = new ArrayList<>();
        } else {
            programs = gson.fromJson(programsJson, new TypeToken<ArrayList<Program>>() {}.getType());
        }
    }

    public boolean saveProgramsList(JSONArray programsList) {
        boolean result = false;
        try {
            Gson gson = new Gson();
            // Clearing first means a JSONException midway leaves only the programs read so far in
            // memory, keeps the stored copy as it was, and returns false.
            programs.clear();

            for (int i = 0; i < programsList.length(); i++) {
                JSONObject programData = programsList.getJSONObject(i);
                if (programData != null) {
                    Program currProgram = gson.fromJson(programData.toString(), Program.class);
                    programs.add(currProgram);
                }
            }

            Type type = new TypeToken<ArrayList<Program>>() {}.getType();
            String programsJson = gson.toJson(programs, type);
            // This stored JSON is what loadPrograms reads back the next time the manager is
            // constructed.
            prefs.setPrefString("subscription_programs_data", programsJson);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void loadSelectedMonitors() {
        Gson gson = new Gson();
        String selectedMonitorsJson = prefs.getPrefString("subscription_manager_user_selected_monitors");
        // Same empty-string rule as loadPrograms; this list feeds computeLimit.
        if (TextUtils.isEmpty(selectedMonitorsJson)) {
            selectedMonitors = new ArrayList<>();
        } else {
            selectedMonitors = gson.fromJson(selectedMonitorsJson, new TypeToken<ArrayList<String>>() {}.getType());
        }
    }

    @Override
    public void dataChanged(JSONObject data) {
        try {
            JSONArray programsList = JsonUtils.getJsonArrayOrNull(data, "subscription_programs_list");
            // When the helper yields null, the current catalogue is kept.
            if (programsList != null) {
                saveProgramsList(programsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
