package ba.cysazo.model;

import java.util.ArrayList;

/**
 * Plain data holder for a channel. No setter validates its input. Until set, strings and
 * categoryIds are null, booleans are false and ints are 0.
 */
@SuppressWarnings("unused")
public class ChannelInfo {
	/**
	 * Stored and returned by reference: getCategoryIds hands out this same list and setCategoryIds
	 * keeps the caller's list. Changes made through either side show up in the other.
	 */
	@SuppressWarnings("unused")
	private ArrayList<Integer> categoryIds;
	@SuppressWarnings("unused")
        private boolean favorite;
	@SuppressWarnings("unused")
        private int id;
	@SuppressWarnings("unused")
        private String logoUrl;
	@SuppressWarnings("unused")
        private boolean visible;
	@SuppressWarnings("unused")
        private String shortName;
	@SuppressWarnings("unused")
        private boolean enabled;
	@SuppressWarnings("unused")
        private boolean locked;
	@SuppressWarnings("unused")
        private String name;
	@SuppressWarnings("unused")
        private String streamUrl;

	/**
	 * Defaults to 0 when never set, so unsorted channels tie at zero.
	 */
	@SuppressWarnings("unused")
	private int sortOrder;

	@SuppressWarnings("unused")
	private String section;
	@SuppressWarnings("unused")
	private String summary;
	@SuppressWarnings("unused")
	private String subtitle;
    /**
     * Only this field's setter takes a parameter named differently from the field. It is
     * isSelected, which is assigned to selected.
     */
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
    public void setName(String name) {
        this.name = name;
    }

    @SuppressWarnings("unused")
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public ArrayList<Integer> getCategoryIds() {
        return categoryIds;
    }

    @SuppressWarnings("unused")
    public String getSection() {
        return section;
    }

    @SuppressWarnings("unused")
    public String getSummary() {
        return summary;
    }

    @SuppressWarnings("unused")
    public String getSubtitle() {
        return subtitle;
    }

    public int getId() {
        return id;
    }

    @SuppressWarnings("unused")
    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public String getStreamUrl() {
        return streamUrl;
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

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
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
    public void setSection(String section) {
        this.section = section;
    }

    @SuppressWarnings("unused")
    public void setSummary(String summary) {
        this.summary = summary;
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

    public void setId(int id) {
        this.id = id;
    }

    @SuppressWarnings("unused")
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFeatured() {
        return featured;
    }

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

    public void setShowSectionHeader(boolean showSectionHeader) {
        this.showSectionHeader = showSectionHeader;
    }

    public int getSectionType() {
        return sectionType;
    }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }
}
