package app.mobile;

/**
 * A request theme (table request_themes). The request form reads the same values as id (the
 * name it sends), title (the message template) and description (the annotation).
 */
public class ThemeItem {
    public final String name;
    public final String code;
    public final String annotation;
    public final String template;
    public final boolean enclosureRequired;
    public final String id;
    public final String title;
    public final String description;
    public final boolean requireAttach;

    public ThemeItem(String name, String code, String annotation, String template, Boolean enclosureRequired) {
        this.name = name;
        this.code = code;
        this.annotation = annotation;
        this.template = template;
        this.enclosureRequired = enclosureRequired;
        id = name;
        title = template;
        description = annotation;
        requireAttach = enclosureRequired;
    }
}
