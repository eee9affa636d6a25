/*
 * Holds one calendar alarm as text fields plus an integer action code and repeat count. load reads
 * these from an ICalProperties tree under a path prefix, and buildICal writes them back as a
 * BEGIN:VALARM/END:VALARM block. Action 0 means no alarm, and 1, 2 and 3 map to AUDIO, DISPLAY and
 * EMAIL in both directions. reset starts every String field as an empty string, so buildICal and
 * isEqual can call length and equals on them. copyOf and isEqual treat a null argument as a
 * freshly reset alarm.
 */
package DordeNor;

public class Alarm implements Cloneable {
    private int action = 0;
    private String attach;
    private String formatType;
    private String duration;
    private String description;
    private String attendee;
    private String summary;
    private String trigger;
    /**
     * buildICal rejects a zero repeat paired with a non-empty duration, and a positive repeat
     * paired with an empty duration.
     */
    private int repeat = 0;

    public Alarm() {
        this.reset();
    }

    /**
     * reset runs before the setters, so every other field is already empty; an action outside 0..3
     * throws from the constructor.
     */
    public Alarm(String trig, int act) {
        this.reset();
        this.setTrigger(trig);
        this.setAction(act);
    }

    public void reset() {
        this.attach = "";
        this.formatType = "";
        this.duration = "";
        this.description = "";
        this.attendee = "";
        this.summary = "";
        this.trigger = "";
        this.action = 0;
        this.repeat = 0;
    }

    /**
     * Accepts 0 to 3 inclusive; for example 4 or -1 throws error 222 and leaves the previous
     * action unchanged.
     */
    public void setAction(int action) throws CertStoreException {
        if (action >= 0 && action < 4) {
            this.action = action;
        } else {
            throw new CertStoreException(222, "Invalid value for AlarmAction.");
        }
    }

    /**
     * Like the other setters, stores the value unchecked; pass empty strings rather than null,
     * since buildICal and isEqual call length and equals on these fields.
     */
    public void setAttach(String attach) throws CertStoreException {
        this.attach = attach;
    }

    public void setFormatType(String formatType) throws CertStoreException {
        this.formatType = formatType;
    }

    public void setDuration(String duration) throws CertStoreException {
        this.duration = duration;
    }

    public void setDescription(String description) throws CertStoreException {
        this.description = description;
    }

    public void setAttendee(String attendee) throws CertStoreException {
        this.attendee = attendee;
    }

    public void setSummary(String summary) throws CertStoreException {
        this.summary = summary;
    }

    public void setTrigger(String trigger) throws CertStoreException {
        this.trigger = trigger;
    }

    public void setRepeat(int repeat) throws CertStoreException {
        this.repeat = repeat;
    }

    public int getAction() {
        return this.action;
    }

    public String getAttach() {
        return this.attach;
    }

    public String getFormatType() {
        return this.formatType;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getDescription() {
        return this.description;
    }

    public String getAttendee() {
        return this.attendee;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getTrigger() {
        return this.trigger;
    }

    public int getRepeat() {
        return this.repeat;
    }

    /**
     * Each field is read from the prefix plus a suffix such as "/DURATION" and routed through its
     * setter, and any action text other than AUDIO, DISPLAY or EMAIL gives action 0. formatType is
     * never cleared here, so if selecting the ATTACH path or reading FMTTYPE throws, it keeps its
     * earlier value.
     */
    public void load(ICalProperties props, String prefix) throws CertStoreException {
        PropertyReader readers = new PropertyReader();
        String actionString = readers.getValue(props, prefix, "/ACTION");
        this.setDuration(readers.getValue(props, prefix, "/DURATION"));
        this.setDescription(readers.getValue(props, prefix, "/DESCRIPTION"));
        this.setAttendee(readers.getValue(props, prefix, "/ATTENDEE"));
        this.setSummary(readers.getValue(props, prefix, "/SUMMARY"));
        this.setTrigger(readers.getValue(props, prefix, "/TRIGGER"));
        this.setAttach(readers.getValue(props, prefix, "/ATTACH"));
        this.setRepeat(readers.toInt(readers.getValue(props, prefix, "/REPEAT")));
        if (actionString.equals("AUDIO")) {
            this.setAction(1);
        } else if (actionString.equals("DISPLAY")) {
            this.setAction(2);
        } else if (actionString.equals("EMAIL")) {
            this.setAction(3);
        } else {
            this.setAction(0);
        }

        String fqname = prefix + "/ATTACH";

        try {
            props.selectPath(fqname);
            this.setFormatType(props.getParameter("FMTTYPE"));
        } catch (CertStoreException e) {
            // the format type is optional
        }
    }

    /**
     * Checks run in a fixed order: action 0 returns an empty string before anything else, then an
     * empty trigger gives 702, then a mismatched duration and repeat gives 703. Example: "PT5M"
     * with repeat 0 throws 703, "" with repeat 2 throws 703, "PT5M" with 2 passes.
     */
    public String buildICal() {
        ICalWriter output = new ICalWriter();
        if (this.getAction() == 0) {
            return "";
        } else if (this.trigger.length() == 0) {
            throw new CertStoreException(702, "A Trigger is required for each alarm.");
        } else if (this.duration.length() > 0 && this.repeat == 0) {
            throw new CertStoreException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
        } else if (this.duration.length() == 0 && this.repeat > 0) {
            throw new CertStoreException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
        } else {
            // The parameter is trimmed, so " text/plain " becomes FMTTYPE=text/plain; without a
            // format type an empty parameter string goes to the ATTACH writes.
            String formatType = "";
            if (this.getFormatType().length() > 0) {
                formatType = "FMTTYPE=" + this.getFormatType().trim();
            }

            ICalWriterUtil.writeProperty(output, "BEGIN", "VALARM");
            ICalWriterUtil.writeProperty(output, "TRIGGER", this.getTrigger());
            ICalWriterUtil.writeProperty(output, "DURATION", this.getDuration());
            ICalWriterUtil.writeIntProperty(output, "REPEAT", this.getRepeat());
            // After the shared TRIGGER, DURATION and REPEAT lines, AUDIO adds ATTACH, DISPLAY adds
            // DESCRIPTION, and EMAIL adds SUMMARY, DESCRIPTION, ATTENDEE and ATTACH.
            switch (this.getAction()) {
                case 1:
                    ICalWriterUtil.writeProperty(output, "ACTION", "AUDIO");
                    ICalWriterUtil.writePropertyWithParams(output, "ATTACH", this.getAttach(), formatType);
                    break;
                case 2:
                    ICalWriterUtil.writeProperty(output, "ACTION", "DISPLAY");
                    ICalWriterUtil.writeProperty(output, "DESCRIPTION", this.getDescription());
                    break;
                case 3:
                    ICalWriterUtil.writeProperty(output, "ACTION", "EMAIL");
                    ICalWriterUtil.writeProperty(output, "SUMMARY", this.getSummary());
                    ICalWriterUtil.writeProperty(output, "DESCRIPTION", this.getDescription());
                    ICalWriterUtil.writeProperty(output, "ATTENDEE", this.getAttendee());
                    ICalWriterUtil.writePropertyWithParams(output, "ATTACH", this.getAttach(), formatType);
                    break;
                default:
                    throw new CertStoreException(222, "Invalid action encountered when building an alarm.");
            }

            ICalWriterUtil.writeProperty(output, "END", "VALARM");
            return output.getOutput();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Copies field by field into a reset alarm; null gives null, while a non-null value that is
     * not an Alarm gives a default alarm rather than an error.
     */
    public static Alarm copyOf(Object val) {
        if (val == null) {
            return null;
        } else {
            Alarm clone = new Alarm();
            if (val instanceof Alarm) {
                Alarm src = (Alarm)val;
                clone.attach = src.attach;
                clone.formatType = src.formatType;
                clone.duration = src.duration;
                clone.description = src.description;
                clone.attendee = src.attendee;
                clone.summary = src.summary;
                clone.trigger = src.trigger;
                clone.action = src.action;
                clone.repeat = src.repeat;
            }

            return clone;
        }
    }

    /**
     * A null argument counts as a reset alarm, so isEqual(null, new Alarm()) is true; a non-null
     * argument that is not an Alarm makes the cast throw ClassCastException.
     */
    public static boolean isEqual(Object obj1, Object obj2) {
        Alarm def1;
        if (obj1 == null) {
            def1 = new Alarm();
        } else {
            def1 = (Alarm)obj1;
        }

        Alarm def2;
        if (obj2 == null) {
            def2 = new Alarm();
        } else {
            def2 = (Alarm)obj2;
        }

        return def1.attach.equals(def2.attach) && def1.formatType.equals(def2.formatType) && def1.duration.equals(def2.duration) && def1.description.equals(def2.description) && def1.attendee.equals(def2.attendee) && def1.summary.equals(def2.summary) && def1.trigger.equals(def2.trigger) && def1.action == def2.action && def1.repeat == def2.repeat;
    }
}
