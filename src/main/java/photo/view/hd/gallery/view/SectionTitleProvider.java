/*
 * Maps an adapter position to the title of its section.
 */
package photo.view.hd.gallery.view;

public interface SectionTitleProvider {

    String getSectionTitle(int position);

}
