/* Stand-in for android-saripaar 1.x's validator (com.mobsandgeeks.saripaar.Validator), which no
   registry serves: checks the controller's annotated fields. */
package com.mobsandgeeks.saripaar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks the views in the controller's fields annotated with {@link TextRule}, {@link Regex} and
 * {@link Required}, on their trimmed text, in ascending {@code order} (fields of equal order in
 * declaration order). The first failing rule is reported with {@code onFailure(view, rule)};
 * when all pass, {@code onSuccess()}.
 */
public class Validator {

    private final Object controller;
    private ValidationListener validationListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The result of the last validateAsync not yet delivered. */
    private Runnable pendingResult;

    public Validator(Object controller) {
        this.controller = controller;
    }

    public void setValidationListener(ValidationListener validationListener) {
        this.validationListener = validationListener;
    }

    /**
     * Checks now and reports on the main looper. A call while an earlier result is still waiting
     * cancels that one ({@code onValidationCancelled()}).
     */
    public void validateAsync() {
        if (pendingResult != null) {
            mainHandler.removeCallbacks(pendingResult);
            pendingResult = null;
            validationListener.onValidationCancelled();
        }
        validationListener.preValidation();
        // The rules run here on the calling thread, before validateAsync returns, and only the
        // report is posted to the main looper; saripaar instead runs the checks in an AsyncTask
        // off the calling thread.
        final Failure failure = check();
        pendingResult = new Runnable() {
            @Override
            public void run() {
                pendingResult = null;
                report(failure);
            }
        };
        mainHandler.post(pendingResult);
    }

    private void report(Failure failure) {
        if (failure == null) {
            validationListener.onSuccess();
        } else {
            validationListener.onFailure(failure.view, failure.rule);
        }
    }

    /** The first failing rule with its view, or null. */
    private Failure check() {
        List<Check> checks = new ArrayList<Check>();
        for (Field field : controller.getClass().getDeclaredFields()) {
            TextRule textRule = field.getAnnotation(TextRule.class);
            if (textRule != null) {
                checks.add(new Check(field, textRule.order(), lengthRule(textRule)));
            }
            Regex regex = field.getAnnotation(Regex.class);
            if (regex != null) {
                checks.add(new Check(field, regex.order(), regexRule(regex)));
            }
            Required required = field.getAnnotation(Required.class);
            if (required != null) {
                checks.add(new Check(field, required.order(), requiredRule(required)));
            }
        }
        Collections.sort(checks, new Comparator<Check>() {
            @Override
            public int compare(Check a, Check b) {
                return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
            }
        });
        for (Check check : checks) {
            TextView view;
            try {
                check.field.setAccessible(true);
                view = (TextView) check.field.get(controller);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (!check.rule.isValid(view)) {
                return new Failure(view, check.rule);
            }
        }
        return null;
    }

    private static String text(TextView view) {
        return view.getText().toString().trim();
    }

    private static Rule<TextView> lengthRule(final TextRule rule) {
        return new Rule<TextView>(rule.message()) {
            @Override
            public boolean isValid(TextView view) {
                int length = text(view).length();
                return length >= rule.minLength() && length <= rule.maxLength();
            }
        };
    }

    private Rule<TextView> regexRule(Regex rule) {
        String pattern = rule.patternResId() != 0
                ? ((Context) controller).getString(rule.patternResId()) : rule.pattern();
        final Pattern compiled = Pattern.compile(pattern);
        return new Rule<TextView>(rule.message()) {
            @Override
            public boolean isValid(TextView view) {
                return compiled.matcher(text(view)).matches();
            }
        };
    }

    private static Rule<TextView> requiredRule(Required rule) {
        return new Rule<TextView>(rule.message()) {
            @Override
            public boolean isValid(TextView view) {
                return text(view).length() > 0;
            }
        };
    }

    private static class Check {
        final Field field;
        final int order;
        final Rule<TextView> rule;

        Check(Field field, int order, Rule<TextView> rule) {
            this.field = field;
            this.order = order;
            this.rule = rule;
        }
    }

    private static class Failure {
        final View view;
        final Rule<?> rule;

        Failure(View view, Rule<?> rule) {
            this.view = view;
            this.rule = rule;
        }
    }

    /** Told about each validation. */
    public interface ValidationListener {

        void preValidation();

        void onSuccess();

        void onFailure(View failedView, Rule<?> failedRule);

        void onValidationCancelled();
    }
}
