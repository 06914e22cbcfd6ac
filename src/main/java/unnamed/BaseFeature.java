package unnamed;

import android.content.Context;

import com.kl.kitlocate.shared.KLConstants;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFeature {

    public abstract ExpiringValue<TriStateOption> getFeatureKey();

    public abstract void onReset(PrefsStore prefs);

    protected abstract void onEnabledChanged(PrefsStore prefs, boolean defaultValue);

    protected abstract void onEnabledChangedContext(Context context, boolean defaultValue);

    public abstract IterationParams createReport(Context context, PrefsStore prefs, LocationSnapshot snapshot);


    /**
     * Acts only while the stored state reads disabled. The callback runs before the status is
     * saved, so applyStatus still sees the old state (it stores the status itself before it
     * resumes tracking). Afterwards the status is always stored as enabled, whatever the flag.
     */
    public final synchronized void setEnabled(Context context, boolean defaultValue) {
        PrefsStore prefs = new PrefsStore(context);
        if (isDisabled(prefs)) {
            onEnabledChangedContext(context, defaultValue);
            saveStatus(prefs, true);
        }
    }

    /**
     * This mirrors the method above: it acts only while enabled and always stores the status as
     * disabled afterwards.
     */
    public final synchronized void setEnabled(PrefsStore prefs, boolean defaultValue) {
        if (isEnabled(prefs)) {
            onEnabledChanged(prefs, defaultValue);
            saveStatus(prefs, false);
        }
    }

    public boolean isEnabled(PrefsStore prefs) {
        return readEnabled(prefs);
    }

    public boolean isDisabled(PrefsStore prefs) {
        return !readEnabled(prefs);
    }

    public final boolean readEnabled(PrefsStore prefs) {
        return prefs.getState(this.getFeatureKey()).getBooleanValue();
    }

    public final void saveStatus(PrefsStore prefs, boolean defaultValue) {
        prefs.putState(this.getFeatureKey(), TriStateOption.fromFlags(defaultValue, false));
    }


    public final synchronized void applyStatusTo(PrefsStore prefs, boolean defaultValue, String key) {
        if (defaultValue) {
            TriStateOption state = prefs.getState(this.getFeatureKey());

            // Records "0" only when the stored state is unset or on.
            if (state.isDefault() || state.getBooleanValue()) {
                prefs.recordStatus(key, "0", KLConstants.LOG_FEATURE_OFF);
            }
        }
        for (CounterRule feature : getSubFeatures(new ArrayList<CounterRule>())) {
            feature.setEnabled(prefs, defaultValue);
        }
    }

    public final synchronized void applyStatus(Context context, boolean defaultValue, String key) {
        PrefsStore prefs = new PrefsStore(context);

        // set only when the status was actually recorded
        boolean value = false;
        if (defaultValue) {
            TriStateOption state = prefs.getState(this.getFeatureKey());
            // Records "1" only when the stored state is unset or off, which holds when reached
            // from setEnabled(Context, ...).
            if (state.isDefault() || !state.getBooleanValue()) {
                prefs.recordStatus(key, "1", KLConstants.LOG_FEATURE_ON);
                value = true;
            } else {
                value = false;
            }
        } else {
            value = false;
        }

        for (CounterRule feature : getSubFeatures(new ArrayList<CounterRule>())) {
            feature.setEnabled(context, defaultValue);
        }

        // Stored before tracking resumes, so the service sees the feature it is started for.
        saveStatus(prefs, true);
        // value is true only if a status was recorded, which already requires defaultValue.
        KitLocateInitializer.resumeTracking(context, false, value && defaultValue);
    }

    /**
     * Callers pass a fresh empty list, so by default no sub-feature is updated.
     */
    public List<CounterRule> getSubFeatures(List<CounterRule> subFeatures) {
        return subFeatures;
    }

}
