package com.cyvivio.demo.datetimepicker;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f0200c6;
    }
    public static final class id {
        public static final int TimePicker=0x7f0e02ef;
        public static final int DatePicker=0x7f0e0184;
        public static final int CancelDialog=0x7f0e0183;
        public static final int SetDateTime=0x7f0e0181;
        public static final int ResetDateTime=0x7f0e0182;
        public static final int DateTimePicker=0x7f0e017f;
        public static final int DateTimePickerVS=0x7f0e0188;
        public static final int ControlButtons=0x7f0e0180;
        public static final int DateTimeDialog=0x7f0e017e;
        public static final int SwitchToDate=0x7f0e0186;
        public static final int SwitchToTime=0x7f0e0187;
        public static final int ViewSwitchButtons=0x7f0e0185;
    }
    public static final class string {
        public static final int app_name=0x7f070050;
        public static final int setdate=0x7f070261;
        public static final int settime=0x7f070262;
    }
    public static final class layout {
        public static final int date_time_dialog=0x7f030040;
        public static final int datepicker=0x7f030041;
        public static final int datetimepicker=0x7f030042;
        public static final int main=0x7f030062;
        public static final int timepicker=0x7f0300a0;
    }
}
