package data.models;

public class SelectableItem {
    public String key;
    public String label;
    public String subtitle;
    public int iconResId;
    public boolean enabled;
    public boolean selected;
    public boolean changed = false;
    public boolean visible = false;
    public int index;
    /**
     * The section of a grouped list (the availability tab) a row belongs to, and texts the list
     * keeps beside the ones it draws.
     */
    public String sectionName;
    public boolean moveToLastSection;
    public String detail;
    public String summary;

    /**
     * Each item has its own subject by default; setSubject can replace it so several items share
     * one stream.
     */
    private rx.subjects.BehaviorSubject subject = rx.subjects.BehaviorSubject.create();

    public rx.subjects.BehaviorSubject getSubject()
    {
        return subject;
    }

    public void emit(boolean flag)
    {
        subject.onNext(flag);
    }

    public void setSubject(rx.subjects.BehaviorSubject subject)
    {
        this.subject = subject;
    }

    @Override
    public boolean equals(Object object){
        // Items are equal by key alone. The argument must be a SelectableItem and key must be
        // non-null, or this throws.
        return this.key.equals(((SelectableItem) object).key);
    }

    @Override
    public int hashCode(){
        // A constant hash stays consistent with key-based equality, but every item shares one hash
        // bucket.
        return 1;
    }
}
