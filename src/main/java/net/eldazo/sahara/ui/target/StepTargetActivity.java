/*
 * Edits a single step target, walking (type 0) or running (type 1), chosen by the "stepType"
 * intent extra. trySetupData loads the TargetStep keyed by that type, inserting a zero target
 * first if none exists, then fills the labels through walkTarget or runTarget. Tapping the row
 * opens an EditDialog whose result arrives in onResult, which stores the number and reveals the
 * tick button. The tick writes the value with insertOrReplaceInTx and leaves.
 */
package net.eldazo.sahara.ui.target;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.EditDialog;
import net.eldazo.sahara.model.TargetStep;
import net.eldazo.sahara.model.TargetStepDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.lib.BaseDialog;

public class StepTargetActivity extends BaseActivity implements BaseDialog.OnResultListener {

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;

    @IOC(id = R.id.target_step_row)
    private TableRow mStepRow;

    @IOC(id = R.id.target_period_result)
    private TextView mPeriodResult;
    @IOC(id = R.id.target_step_result)
    private TextView mStepResult;
    @IOC(id = R.id.target_step)
    private TextView mTargetStep;


    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_target_step;
    }

    private TargetStep targetStep;

    private TargetStepDao dao;

    private int targetCount;
    private long type;

    @Override
    protected void trySetupData() {
        // The tick stays hidden until onResult runs, so it cannot be tapped before a value has
        // been entered.
        mTitleMore.setVisibility(View.INVISIBLE);
        mTitleMore.setImageResource(R.mipmap.ic_tick);

        // A missing extra defaults to 0, the walking target.
        type = getIntent().getLongExtra("stepType", 0L);

        dao = mSahara.session.getTargetStepDao();
        mStepRow.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mTitleMore.setOnClickListener(this);

        targetStep = dao.load(type);
        // Guarantees targetStep is non-null for the label methods and the save below.
        if (targetStep == null) {
            createTarget(type);
        }

        // 0: walking target, 1: running target
        if (type == 0L) {
            walkTarget();
        } else if (type == 1L) {
            runTarget();
        }
    }

    private void createTarget(long type) {
        targetStep = new TargetStep();
        targetStep.setTargetCount(0);
        targetStep.setType(type);
        dao.insert(targetStep);
    }

    private void walkTarget() {
        mTargetStep.setText("目标步数");
        mTitleText.setText("设定步数目标");
        mPeriodResult.setText("每天");
        mStepResult.setText(String.format("%d 步", targetStep.getTargetCount()));
    }

    private void runTarget() {
        mTargetStep.setText("目标距离");
        mTitleText.setText("设定跑步目标");
        mPeriodResult.setText("每周");
        mStepResult.setText(String.format("%d KM", targetStep.getTargetCount()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_more:
                targetStep.setTargetCount(targetCount);
                dao.insertOrReplaceInTx(targetStep);
                Tips("保存成功");
                onBackPressed();
                break;
            case R.id.target_step_row:
                new EditDialog(this, this, 2).show();
                break;
        }

    }

    @Override
    public void onResult(int args, String str) {
        // parseInt throws NumberFormatException if the dialog returns non-numeric text.
        targetCount = Integer.parseInt(str);
        // Any non-zero type gets the "KM" unit here, matching runTarget for type 1.
        mStepResult.setText(String.format("%s %s", str, type == 0L ? "步" : "KM"));
        mTitleMore.setVisibility(View.VISIBLE);
    }
}
