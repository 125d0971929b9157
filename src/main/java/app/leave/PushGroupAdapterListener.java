package app.leave;

/**
 * The screen that receives the push group list's checkbox clicks; PushSettingActivity is the
 * one implementor, and the click task casts back to it.
 */
public interface PushGroupAdapterListener {
}
