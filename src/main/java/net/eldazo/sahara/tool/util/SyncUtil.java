/*
 * Moves fitness records between the local database and the server in two fixed chains of
 * asynchronous calls. The upload chain, started by syncWalk, goes walk, run, kilometer, heart,
 * target weight, target run: each stage selects local rows whose IsSync flag is false, sends them,
 * and starts the next stage from inside its own response listener. The download chain, started by
 * getWalk, goes walk, run, kilometer, heart, weights: each stage parses a JSON array from the
 * server and inserts the rows already flagged as synced. Every stage first moves the SyncDialog to
 * its state, and only one request of a chain is in flight at a time.
 */
package net.eldazo.sahara.tool.util;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.dialog.SyncDialog;
import net.eldazo.sahara.entity.HeartEntity;
import net.eldazo.sahara.entity.RunEntity;
import net.eldazo.sahara.entity.WalkEntity;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.HeartDao;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.RunHistoryDao;
import net.eldazo.sahara.model.RunKilometerHistory;
import net.eldazo.sahara.model.RunKilometerHistoryDao;
import net.eldazo.sahara.model.RunningStep;
import net.eldazo.sahara.model.TargetStep;
import net.eldazo.sahara.model.TargetStepDao;
import net.eldazo.sahara.model.TargetWeight;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.WalkHistoryDao;
import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.api.API;

/**
 * Each chain stage calls the next one itself, so reordering stages means changing which method
 * each listener calls next.
 */
public class SyncUtil {

    /**
     * Receives the end result of a chain: onSyncDone when it finishes, onSyncError when a stage
     * stops it early.
     */
    public interface OnSyncDoneCallBack {
        public void onSyncDone();

        public void onSyncError();
    }

    /**
     * Read only by the upload chain; the download chain takes its callback as a parameter and
     * ignores this field.
     */
    private OnSyncDoneCallBack onSyncDoneCallBack;

    /**
     * Set this before syncWalk to change how the upload chain handles failures. When it is null,
     * the walk, run and kilometer stages skip past a failure and go on. When it is set, those
     * stages stop the chain with onSyncError.
     */
    public void setOnSyncDoneCallBack(OnSyncDoneCallBack onSyncDoneCallBack) {
        this.onSyncDoneCallBack = onSyncDoneCallBack;
    }

    /**
     * Entry point of the upload chain, normally called on the UI thread because it drives the
     * dialog.
     */
    public void syncWalk(final SyncDialog mSyncDialog) {
        mSyncDialog.setCurrState(SyncDialog.STATE_WALK);
        // Loads only walk rows not yet sent, so rows sent and marked in an earlier run are not
        // sent again.
        final List<WalkHistory> data = Sahara.getInstance()
                .session.getWalkHistoryDao().queryBuilder()
                .where(WalkHistoryDao.Properties.IsSync.eq(false)).list();

        // With nothing to send, goes to the run stage without making a request.
        if (data == null || data.size() == 0) {
            syncRun(mSyncDialog);
            return;
        }

        Sahara.getInstance().api.syncStep(data, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                // Only when returnCode equals 3 are the rows flagged as synced. updateInTx writes
                // the flag for the whole list in one transaction. Any other code leaves them
                // unsynced, so the next run sends them again.
                if (returnCode == 3) {
                    for (WalkHistory w : data) w.setIsSync(true);
                    Sahara.getInstance().session.getWalkHistoryDao().updateInTx(data);
                }
                // Decision table: with no callback set, the chain goes on whatever the code. With
                // a callback set, code 3 goes on and any other code ends the chain with
                // onSyncError, so the later stages never run.
                if (onSyncDoneCallBack != null)
                    if (returnCode == 3) syncRun(mSyncDialog);
                    else onSyncDoneCallBack.onSyncError();
                else syncRun(mSyncDialog);
            }

            @Override
            public void onErrorResponse(String error) {
                // A transport error follows the same rule as a non-3 code: go on when no callback
                // is set, otherwise report the error and stop.
                if (onSyncDoneCallBack == null)
                    syncRun(mSyncDialog);
                else
                    onSyncDoneCallBack.onSyncError();
            }
        });
    }

    /**
     * Same pattern as syncWalk for run history, handing over to the kilometer stage.
     */
    private void syncRun(final SyncDialog mSyncDialog) {
        mSyncDialog.setCurrState(SyncDialog.STATE_RUN);
        final List<RunHistory> data = Sahara.getInstance()
                .session.getRunHistoryDao().queryBuilder()
                .where(RunHistoryDao.Properties.IsSync.eq(false)).list();

        if (data == null || data.size() == 0) {
            syncKm(mSyncDialog);
            return;
        }

        Sahara.getInstance().api.syncRunHistory(data, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    for (RunHistory w : data) w.setIsSync(true);
                    Sahara.getInstance().session.getRunHistoryDao().updateInTx(data);
                }
                if (onSyncDoneCallBack != null)
                    if (returnCode == 3) syncKm(mSyncDialog);
                    else onSyncDoneCallBack.onSyncError();
                else syncKm(mSyncDialog);
            }

            @Override
            public void onErrorResponse(String error) {
                if (onSyncDoneCallBack == null)
                    syncKm(mSyncDialog);
                else
                    onSyncDoneCallBack.onSyncError();
            }
        });
    }

    /**
     * Same pattern for per-kilometer run records, handing over to the heart stage.
     */
    private void syncKm(final SyncDialog mSyncDialog) {
        mSyncDialog.setCurrState(SyncDialog.STATE_KM);
        final List<RunKilometerHistory> data = Sahara.getInstance()
                .session.getRunKilometerHistoryDao().queryBuilder()
                .where(RunKilometerHistoryDao.Properties.IsSync.eq(false)).list();

        if (data == null || data.size() == 0) {
            syncHeart(mSyncDialog);
            return;
        }

        Sahara.getInstance().api.syncRunKilometer(data, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    for (RunKilometerHistory w : data) w.setIsSync(true);
                    Sahara.getInstance().session.getRunKilometerHistoryDao().updateInTx(data);
                }
                if (onSyncDoneCallBack != null)
                    if (returnCode == 3) syncHeart(mSyncDialog);
                    else onSyncDoneCallBack.onSyncError();
                else syncHeart(mSyncDialog);
            }

            @Override
            public void onErrorResponse(String error) {
                if (onSyncDoneCallBack == null)
                    syncHeart(mSyncDialog);
                else
                    onSyncDoneCallBack.onSyncError();
            }
        });
    }

    /**
     * Unlike the three stages before it, this stage never stops the chain. On success, on a non-3
     * code and on a transport error it always goes on to the target weight stage, and onSyncError
     * is never called.
     */
    private void syncHeart(final SyncDialog mSyncDialog) {
        mSyncDialog.setCurrState(SyncDialog.STATE_HEART);
        final List<Heart> data = Sahara.getInstance()
                .session.getHeartDao().queryBuilder()
                .where(HeartDao.Properties.IsSync.eq(false)).list();

        if (data == null || data.size() == 0) {
            syncTargetWeight(mSyncDialog);
            return;
        }

        // Only code 3 marks the heart rows as synced; otherwise they stay pending for the next
        // run.
        Sahara.getInstance().api.syncHearts(data, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    for (Heart w : data) w.setIsSync(true);
                    Sahara.getInstance().session.getHeartDao().updateInTx(data);
                }
                syncTargetWeight(mSyncDialog);
            }

            @Override
            public void onErrorResponse(String error) {
                syncTargetWeight(mSyncDialog);
            }
        });
    }

    /**
     * Sends one target weight record and always goes on to the target run stage afterwards.
     */
    private void syncTargetWeight(final SyncDialog mSyncDialog) {
        mSyncDialog.setCurrState(SyncDialog.STATE_TARGET_WEIGHT);
        // loadAll reads every row, but only the first one in the list is sent.
        List<TargetWeight> data = Sahara.getInstance()
                .session.getTargetWeightDao().loadAll();

        if (data == null || data.size() == 0) {
            syncTargetRun(mSyncDialog);
            return;
        }

        TargetWeight targetWeight = data.get(0);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Id", targetWeight.getId());
        // weights are stored as whole kilograms plus tenths
        jsonObject.put("Current", targetWeight.getCurWeightKG() + Float.valueOf(targetWeight.getCurWeightG()) / 10);
        // Example: goal kilograms 60 and tenths 5 give 60 + 5f / 10 = 60.5. Float.valueOf makes
        // the division floating point, so the tenths part is kept.
        jsonObject.put("Goal", targetWeight.getFutWeightKG() + Float.valueOf(targetWeight.getFutWeightG()) / 10);
        // Year, month and day are joined with slashes and no zero padding, so month 3 is written
        // as "3", not "03".
        jsonObject.put("Time", targetWeight.getYear() + "/" + targetWeight.getMonth() + "/" + targetWeight.getDay());

        // The response content is ignored, and nothing is marked synced here, so the same target
        // is sent on every run.
        Sahara.getInstance().api.syncTargetWeight(jsonObject, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                syncTargetRun(mSyncDialog);
            }

            @Override
            public void onErrorResponse(String error) {
                syncTargetRun(mSyncDialog);
            }
        });
    }

    /**
     * Last stage of the upload chain. Every path through it moves the dialog to STATE_DONE and
     * reports onSyncDone.
     */
    private void syncTargetRun(final SyncDialog mSyncDialog) {
        mSyncDialog.setCurrState(SyncDialog.STATE_TARGET_RUN);
        // Looks for the single target step with Type 1. unique() expects at most one matching row.
        TargetStep data = Sahara.getInstance().session.getTargetStepDao().queryBuilder()
                .where(TargetStepDao.Properties.Type.eq(1)).unique();
        if (data != null) {
            // Success and failure are handled the same way: the chain finishes as done in both
            // cases.
            Sahara.getInstance().api.syncTargetRun(data, new API.ResponseListener() {
                @Override
                public void onResponse(int returnCode, String returnMsg, String returnData) {
                    mSyncDialog.setCurrState(SyncDialog.STATE_DONE);
                    if (onSyncDoneCallBack != null)
                        onSyncDoneCallBack.onSyncDone();
                }

                @Override
                public void onErrorResponse(String error) {
                    mSyncDialog.setCurrState(SyncDialog.STATE_DONE);
                    if (onSyncDoneCallBack != null)
                        onSyncDoneCallBack.onSyncDone();
                }
            });
        } else {
            // With no Type 1 target stored, the chain finishes without making a request.
            mSyncDialog.setCurrState(SyncDialog.STATE_DONE);
            if (onSyncDoneCallBack != null)
                onSyncDoneCallBack.onSyncDone();
        }

    }

    /**
     * Entry point of the download chain. Unlike the upload chain, any non-3 code or transport
     * error here, in the run stage or in the kilometer stage ends the chain with
     * callBack.onSyncError.
     */
    public void getWalk(final Activity mActivity, final SyncDialog mSyncDialog, final OnSyncDoneCallBack callBack) {
        mSyncDialog.setCurrState(SyncDialog.STATE_WALK);
        Sahara.getInstance().api.getWalkData(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    final List<WalkHistory> whs = JSON.parseArray(returnData, WalkHistory.class);
                    if (whs.size() > 0) {
                        // Sorting, inserting and step seeding run on a new thread. The next stage
                        // is then posted back through the Activity, because later stages update
                        // the dialog.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Ascending time order makes the last element the most recent
                                // record, which is the one used for seeding.
                                Collections.sort(whs, new WalkTimeSort());
                                for (WalkHistory wh : whs) {
                                    // Downloaded rows are flagged as synced so that syncWalk does
                                    // not upload them back.
                                    wh.setIsSync(true);
                                }
                                Sahara.getInstance().session.getWalkHistoryDao().insertInTx(whs);
                                // Seeds the current step count and walk goal from the most recent
                                // day's data.
                                insertMax2WalkStep(whs.get(whs.size() - 1));
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getRunday(mActivity, mSyncDialog, callBack);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // An empty array is not an error; the chain goes straight to the run
                        // stage.
                        getRunday(mActivity, mSyncDialog, callBack);
                    }
                } else {
                    callBack.onSyncError();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                callBack.onSyncError();
            }
        });
    }

    /**
     * Same shape as getWalk for run history, with insertMax2RunStep seeding from the latest run
     * and the kilometer stage following.
     */
    private void getRunday(final Activity mActivity, final SyncDialog mSyncDialog, final OnSyncDoneCallBack callBack) {
        mSyncDialog.setCurrState(SyncDialog.STATE_RUN);
        Sahara.getInstance().api.getRunData(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    final List<RunHistory> rhs = JSON.parseArray(returnData, RunHistory.class);
                    if (rhs.size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Collections.sort(rhs, new RunTimeSort());
                                for (RunHistory rh : rhs) {
                                    rh.setIsSync(true);
                                }
                                Sahara.getInstance().session.getRunHistoryDao().insertInTx(rhs);
                                insertMax2RunStep(rhs.get(rhs.size() - 1));
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getRunkm(mSyncDialog, callBack);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        getRunkm(mSyncDialog, callBack);
                    }
                } else {
                    callBack.onSyncError();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                callBack.onSyncError();
            }
        });
    }

    /**
     * Inserts rows one at a time on the listener's thread, with no background thread, then
     * continues on code 3 even when the array is empty.
     */
    private void getRunkm(final SyncDialog mSyncDialog, final OnSyncDoneCallBack callBack) {
        mSyncDialog.setCurrState(SyncDialog.STATE_KM);
        Sahara.getInstance().api.getRunKilometer(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    final List<RunKilometerHistory> whs = JSON.parseArray(returnData, RunKilometerHistory.class);
                    if (whs.size() > 0) {
                        for (RunKilometerHistory rh : whs) {
                            rh.setIsSync(true);
                            // Clearing the id before insertOrReplace lets the local table give the
                            // row its own key instead of reusing the server's value.
                            rh.setId(null);
                            Sahara.getInstance().session.getRunKilometerHistoryDao().insertOrReplace(rh);
                        }
                    }
                    getHeart(mSyncDialog, callBack);
                } else {
                    callBack.onSyncError();
                }
            }

            @Override
            public void onErrorResponse(String error) {
                callBack.onSyncError();
            }
        });
    }

    /**
     * Failures here do not stop the chain. A non-3 code or a transport error still goes on to
     * getWeights.
     */
    private void getHeart(final SyncDialog mSyncDialog, final OnSyncDoneCallBack callBack) {
        mSyncDialog.setCurrState(SyncDialog.STATE_HEART);
        Sahara.getInstance().api.getHeart(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    // Server heart records arrive as HeartEntity and are converted with toHeart
                    // before the transactional insert.
                    List<HeartEntity> hs = JSON.parseArray(returnData, HeartEntity.class);
                    List<Heart> hearts = new ArrayList<>();
                    if (hs.size() > 0) {
                        for (HeartEntity h : hs) {
                            hearts.add(h.toHeart());
                        }
                        Sahara.getInstance().session.getHeartDao().insertInTx(hearts);
                    }
                }
                getWeights(mSyncDialog, callBack);
            }

            @Override
            public void onErrorResponse(String error) {
                getWeights(mSyncDialog, callBack);
            }
        });
    }

    /**
     * Last stage of the download chain. It is public, so it can also run on its own. Every outcome
     * ends at STATE_USER_INFO with onSyncDone; the null check makes the callback optional.
     */
    public void getWeights(final SyncDialog mSyncDialog, final OnSyncDoneCallBack callBack) {
        mSyncDialog.setCurrState(SyncDialog.STATE_TARGET_WEIGHT);
        Sahara.getInstance().api.getWeights(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    List<Weight> weights = JSON.parseArray(returnData, Weight.class);
                    // Weights are flagged as synced before insertion, for the same reason as the
                    // walk rows above.
                    for (Weight w : weights) w.setIsSync(true);
                    Sahara.getInstance().session.getWeightDao().insertInTx(weights);
                }
                mSyncDialog.setCurrState(SyncDialog.STATE_USER_INFO);
                if (callBack != null)
                    callBack.onSyncDone();
            }

            @Override
            public void onErrorResponse(String error) {
                mSyncDialog.setCurrState(SyncDialog.STATE_USER_INFO);
                if (callBack != null)
                    callBack.onSyncDone();
            }
        });
    }

    /**
     * Parses the record's dayData JSON into a map, lets WalkEntity find the highest step value in
     * it, and stores that as a new WalkingStep. It also stores the record's goal as a Type 0
     * TargetStep. syncTargetRun reads only Type 1, so this row is not uploaded by it.
     */
    private void insertMax2WalkStep(WalkHistory walkHistory) {
        WalkEntity we = new WalkEntity();
        we.setData((Map) JSON.parse(walkHistory.getDayData()));
        WalkingStep ws = new WalkingStep();
        int max = we.obtainMaxStep();
        LogUtil.i("walk Max = ", "max = " + max);
        // Start and end are both set to the maximum, so their difference is zero. The calorie
        // value is 0.0 and the time is the moment of download, not the record's time.
        ws.setStepEnd(String.valueOf(max));
        ws.setStepStart(String.valueOf(max));
        ws.setTime(System.currentTimeMillis());
        ws.setCalorie(0.0);
        Sahara.getInstance().session.getWalkingStepDao().insert(ws);

        TargetStep targetStep = new TargetStep();
        targetStep.setTargetCount(walkHistory.getGoal());
        targetStep.setType(0L);
        Sahara.getInstance().session.getTargetStepDao().insert(targetStep);
    }

    /**
     * Run counterpart of insertMax2WalkStep. It stores only the RunningStep and writes no
     * TargetStep.
     */
    private void insertMax2RunStep(RunHistory runHistory) {
        RunEntity re = new RunEntity();
        re.setData((Map) JSON.parse(runHistory.getDayData()));
        RunningStep rs = new RunningStep();
        int max = re.obtainMaxStep();
        LogUtil.i("Run Max = ", "max = " + max);
        rs.setStepEnd(String.valueOf(max));
        rs.setStepStart(String.valueOf(max));
        rs.setTime(System.currentTimeMillis());
        rs.setCalorie(0.0);
        Sahara.getInstance().session.getRunningStepDao().insert(rs);
    }

    /**
     * Orders by ascending time. Comparing the values instead of subtracting them avoids overflow
     * in the int result. Example: times 5 and 9 give -1, so the record at 5 comes first.
     */
    public class RunTimeSort implements Comparator<RunHistory> {
        @Override
        public int compare(RunHistory lhs, RunHistory rhs) {
            return lhs.getTime() > rhs.getTime() ? 1 : (lhs.getTime() < rhs.getTime() ? -1 : 0);
        }
    }

    /**
     * Same ascending time order for walk records, used before the latest record is picked in
     * getWalk.
     */
    public class WalkTimeSort implements Comparator<WalkHistory> {
        @Override
        public int compare(WalkHistory lhs, WalkHistory rhs) {
            return lhs.getTime() > rhs.getTime() ? 1 : (lhs.getTime() < rhs.getTime() ? -1 : 0);
        }
    }

}
