/*
 * Mutable data holder for one channel or article entry: identity, link, title, images, text
 * fields, category ids and state flags. It also carries layout flags that decide how a list row is
 * drawn and whether a section header comes before it. Fields are set through setters, none of
 * which validate input, and unset fields keep Java defaults (false, 0, null).
 */
package ba.cysazo.model;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ChannelInfo {
	/**
	 * Stored and returned by reference through setCategoryIds and getCategoryIds, so changes a
	 * caller makes to the list show up in this object.
	 */
	@SuppressWarnings("unused")
	private ArrayList<Integer> categoryIds;
	@SuppressWarnings("unused")
        private boolean favorite;
	/**
	 * Plain int id, 0 until setId is called.
	 */
	@SuppressWarnings("unused")
        private int id;
	@SuppressWarnings("unused")
        private String link;
	@SuppressWarnings("unused")
        private boolean visible;
	/**
	 * A second image URL kept apart from imageUrl; neither falls back to the other in this class.
	 */
	@SuppressWarnings("unused")
        private String largeImageUrl;
	@SuppressWarnings("unused")
        private boolean enabled;
	/**
	 * locked, enabled, favorite and selected are independent flags, and no method here keeps them
	 * consistent with one another.
	 */
	@SuppressWarnings("unused")
        private boolean locked;
	@SuppressWarnings("unused")
        private String imageUrl;
	@SuppressWarnings("unused")
        private String title;

	/**
	 * Defaults to 0 when never set, so all entries without a sort order compare equal on it.
	 */
	@SuppressWarnings("unused")
	private int sortOrder;

	@SuppressWarnings("unused")
	private String content;
	/**
	 * Kept as a raw string; no parsing or format check happens here.
	 */
	@SuppressWarnings("unused")
	private String date;
	@SuppressWarnings("unused")
	private String subtitle;
    @SuppressWarnings("unused")
        private boolean selected;

    /**
     * Layout flags of the article lists. At most one of featured, medium and small is expected;
     * none set means the normal row.
     */
    private boolean featured;
    private boolean smallLayout;
    private boolean mediumLayout;
    private boolean firstInSection;
    private boolean showSectionHeader;
    /**
     * Index into the section_titles array, read when showSectionHeader is set.
     */
    private int sectionType;


    @SuppressWarnings("unused")
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @SuppressWarnings("unused")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The parameter is named isSelected, but it writes the same selected field that isSelected()
     * reads.
     */
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public String getLink() {
        return link;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public ArrayList<Integer> getCategoryIds() {
        return categoryIds;
    }

    @SuppressWarnings("unused")
    public String getContent() {
        return content;
    }

    @SuppressWarnings("unused")
    public String getDate() {
        return date;
    }

    @SuppressWarnings("unused")
    public String getSubtitle() {
        return subtitle;
    }

    public int getId() {
        return id;
    }

    @SuppressWarnings("unused")
    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFavorite() {
        return favorite;
    }

    @SuppressWarnings("unused")
    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Stores the link as given; null or empty strings are kept as they are.
     */
    public void setLink(String link) {
        this.link = link;
    }

    @SuppressWarnings("unused")
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @SuppressWarnings("unused")
    public void setCategoryIds(ArrayList<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    @SuppressWarnings("unused")
    public void setContent(String content) {
        this.content = content;
    }

    @SuppressWarnings("unused")
    public void setDate(String date) {
        this.date = date;
    }

    @SuppressWarnings("unused")
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @SuppressWarnings("unused")
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Any int is accepted, including 0 and negative values.
     */
    public void setId(int id) {
        this.id = id;
    }

    @SuppressWarnings("unused")
    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFeatured() {
        return featured;
    }

    /**
     * Does not touch smallLayout or mediumLayout; callers must clear the other layout flags
     * themselves when switching a row's layout.
     */
    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isSmallLayout() {
        return smallLayout;
    }

    public void setSmallLayout(boolean smallLayout) {
        this.smallLayout = smallLayout;
    }

    public boolean isMediumLayout() {
        return mediumLayout;
    }

    public void setMediumLayout(boolean mediumLayout) {
        this.mediumLayout = mediumLayout;
    }

    public void setFirstInSection(boolean firstInSection) {
        this.firstInSection = firstInSection;
    }

    public boolean isShowSectionHeader() {
        return showSectionHeader;
    }

    /**
     * Independent of firstInSection; setting one leaves the other as it was.
     */
    public void setShowSectionHeader(boolean showSectionHeader) {
        this.showSectionHeader = showSectionHeader;
    }

    public int getSectionType() {
        return sectionType;
    }

    /**
     * Not range-checked against the section_titles array; the value is stored as given.
     */
    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }
}
