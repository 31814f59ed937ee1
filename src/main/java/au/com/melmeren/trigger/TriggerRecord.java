/*
 * A model record of a trigger that holds a label and a reference identifier on top of BaseModel.
 * Equality and hash code extend the superclass versions with both fields, compared null-safely, so
 * records match only when BaseModel also judges them equal.
 */
package au.com.melmeren.trigger;

import au.com.melmeren.model.BaseModel;

public abstract class TriggerRecord extends BaseModel implements Trigger {

  private String label;
  private String reference;


  public void setReference(String id) {
    this.reference = id;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  @Override public boolean equals(Object o) {
    boolean equals = true;
    if (this == o) {

    } else if (!(o instanceof TriggerRecord)) {
      equals =  false;
    } else if (!super.equals(o)) {
      equals = false;
    } else {
      TriggerRecord trigger = (TriggerRecord) o;

      if (label != null ? !label.equals(trigger.label) : trigger.label != null) {
        equals = false;
      } else if (reference != null ? !reference.equals(trigger.reference)
          : trigger.reference != null) {
        equals =  false;
      }
    }
    return equals;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Kept consistent with equals by folding the same two fields onto the superclass hash.
   */
  @Override public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (label != null ? label.hashCode() : 0);
    result = 31 * result + (reference != null ? reference.hashCode() : 0);
    return result;
  }
}
