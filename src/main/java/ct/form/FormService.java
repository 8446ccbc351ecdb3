package ct.form;

/**
 * The form service the application's services hand out; nothing calls a member of it yet.
 */
public interface FormService {
}
