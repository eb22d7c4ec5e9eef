package app.photo.editor.panel.collage;

import app.collage.adjust.BackgroundPanel;
import app.collage.adjust.BorderPanel;
import app.collage.adjust.PanelContainer;
import app.collage.adjust.RatioPanel;
import app.collage.adjust.TemplatePanel;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

import photoeditor.collage.anim.AnimatedPanel;

/**
 * The bottom menu of the collage's layout tools, one tab shown at a time: 0 templates, 1 border
 * (padding, space, corners), 2 ratio, 3 background. Each tab's panel is made the first time it
 * is shown and brought to the front afterwards.
 */
public class GridMenu extends AnimatedPanel {
    private final PanelContainer panelContainer;
    private final JigsawModelLayout layout;
    private TemplatePanel templatePanel;
    private BorderPanel borderPanel;
    private RatioPanel ratioPanel;
    private BackgroundPanel backgroundPanel;
    private boolean menuShown;

    public GridMenu(GridCollageActivity activity, PanelContainer panelContainer, JigsawModelLayout layout) {
        super(activity);
        this.panelContainer = panelContainer;
        this.layout = layout;
    }

    public void showTab(int tab) {
        menuShown = true;
        show();
        switch (tab) {
            case 0:
                if (templatePanel == null) {
                    templatePanel = new TemplatePanel(activity, layout);
                    templatePanel.attachTo(panel);
                } else {
                    templatePanel.attachToFront(panel);
                }
                break;
            case 1:
                if (borderPanel == null) {
                    borderPanel = new BorderPanel(activity, layout);
                    borderPanel.addTo(panel);
                } else {
                    borderPanel.bringToFront(panel);
                }
                break;
            case 2:
                if (ratioPanel == null) {
                    ratioPanel = new RatioPanel(activity);
                    ratioPanel.attachTo(panel);
                } else {
                    ratioPanel.attachToFront(panel);
                }
                break;
            case 3:
                if (backgroundPanel == null) {
                    backgroundPanel = new BackgroundPanel(activity, layout, panelContainer);
                    backgroundPanel.attachTo(panel);
                } else {
                    backgroundPanel.bringToFront(panel);
                }
                break;
        }
    }

    /**
     * Slides the menu away; false when it was not showing.
     */
    public boolean hideMenu() {
        if (!menuShown) {
            return false;
        }
        menuShown = false;
        return hideIfVisible();
    }

    public boolean isMenuHidden() {
        return !menuShown;
    }

    /**
     * Opens the background group of that name (from the store or the picker).
     */
    public void selectGroup(String groupName) {
        if (backgroundPanel != null) {
            backgroundPanel.showFolder(groupName);
        }
    }

    /**
     * An image picked for the custom background.
     */
    public void addPhotoPath(String path) {
        if (backgroundPanel != null) {
            backgroundPanel.onImageChosen(path);
        }
    }

    /**
     * The downloaded groups changed (in the store).
     */
    public void reloadGroups() {
        if (backgroundPanel != null) {
            backgroundPanel.buildFolders();
        }
    }

    /**
     * The collage got another template without the template tab (random change).
     */
    public void onTemplateChanged() {
        if (templatePanel != null) {
            templatePanel.refreshTemplates(false);
        }
    }

    public void release() {
        panel.removeAllViews();
        templatePanel = null;
        borderPanel = null;
        ratioPanel = null;
        backgroundPanel = null;
    }
}
