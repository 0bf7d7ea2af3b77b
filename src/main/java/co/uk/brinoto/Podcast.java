/*
 * Holds one podcast's ID, slug, title, type and categories text, set once by the constructor and
 * read through getters.
 */
package co.uk.brinoto;

/**
 * One podcast as podcasts.php lists it.
 */
public class Podcast {

    private int ID;
    private String post_name;
    private String post_title;
    private String post_type;
    private String categories;

    /**
     * There are no setters, so a Podcast keeps the values it was built with.
     */
    public Podcast(int ID, String post_name, String post_title, String post_type, String categories) {
        this.ID = ID;
        this.post_name = post_name;
        this.post_title = post_title;
        this.post_type = post_type;
        this.categories = categories;
    }

    public String getPost_name() {
        return post_name;
    }

    public String getPost_title() {
        return post_title;
    }

    public String getPost_type() {
        return post_type;
    }

    public String getCategories() {
        return categories;
    }
}
