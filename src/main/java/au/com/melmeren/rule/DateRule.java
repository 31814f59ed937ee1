package au.com.melmeren.rule;

import java.util.Date;

/**
 * A rule that determines its satisfied state based on a date object, previously mapped to one of
 * its keys via {@link #setCriterionProvider(String, CriterionProvider)}.
 */
public abstract class DateRule extends CriterionRule<Date> {

}
