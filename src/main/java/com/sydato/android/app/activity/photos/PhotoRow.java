/*
 * Models one layout row: an optional big photo plus a list of small filler photos. Each subclass
 * fixes how many fillers it wants and which view type it reports, with large and medium rows
 * switching between left and right variants by row position. PhotoPartition creates a row with its
 * big photo and sets the small list afterwards, so getSmallPhotos returns null until
 * setSmallPhotos runs.
 */
package com.sydato.android.app.activity.photos;

import com.sydato.android.model.ViewTypeObject;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.List;

public abstract class PhotoRow implements ViewTypeObject {

    /**
     * View type ids returned by getViewType; they are distinct values 0 to 5, one per layout
     * variant.
     */
    public static final int LARGE_LEFT = 0;
    public static final int LARGE_RIGHT = 1;
    public static final int MEDIUM_LEFT = 2;
    public static final int MEDIUM_RIGHT = 3;
    public static final int SMALL = 4;
    public static final int SMALL_SINGLE_ROW = 5;

    public abstract AlbumPhoto getBigPhoto();

    public abstract List<AlbumPhoto> getSmallPhotos();

    public abstract void setSmallPhotos(List<AlbumPhoto> photos);

    /**
     * Upper bound on fillers; setSmallPhotos may receive fewer.
     */
    public abstract int getNumberOfSmallPhotos();

    public static class Large extends PhotoRow {
        private AlbumPhoto largePhoto;
        private List<AlbumPhoto> smallPhotos;

        public Large(AlbumPhoto largePhoto) { this.largePhoto = largePhoto; }

        @Override
        public AlbumPhoto getBigPhoto() {
            return largePhoto;
        }

        @Override
        public void setSmallPhotos(List<AlbumPhoto> photos) {
            smallPhotos = photos;
        }

        @Override
        public List<AlbumPhoto> getSmallPhotos() {
            return smallPhotos;
        }

        @Override
        public int getViewType(int position) {
            // Even positions give LARGE_LEFT and odd ones LARGE_RIGHT, so position 3 is
            // LARGE_RIGHT.
            return position % 2 == 0 ? LARGE_LEFT : LARGE_RIGHT;
        }

        @Override
        public int getNumberOfSmallPhotos() {
            return 2;
        }
    }

    public static class Medium extends PhotoRow {
        private AlbumPhoto mediumPhoto;
        private List<AlbumPhoto> smallPhotos;

        public Medium(AlbumPhoto mediumPhoto) {
            this.mediumPhoto = mediumPhoto;
        }

        @Override
        public AlbumPhoto getBigPhoto() {
            return mediumPhoto;
        }

        @Override
        public void setSmallPhotos(List<AlbumPhoto> photos) {
            smallPhotos = photos;
        }

        @Override
        public List<AlbumPhoto> getSmallPhotos() {
            return smallPhotos;
        }

        @Override
        public int getNumberOfSmallPhotos() {
            return 4;
        }

        @Override
        public int getViewType(int position) {
            return position % 2 == 0 ? MEDIUM_LEFT : MEDIUM_RIGHT;
        }
    }

    /**
     * Holds only small photos, so getBigPhoto is null; PhotoPartition picks it when 4 or fewer
     * small photos remain.
     */
    public static class SmallSingleRow extends PhotoRow {
        private List<AlbumPhoto> smallPhotos;

        @Override
        public void setSmallPhotos(List<AlbumPhoto> smallPhotos) {
            this.smallPhotos = smallPhotos;
        }

        @Override
        public AlbumPhoto getBigPhoto() {
            return null;
        }

        @Override
        public List<AlbumPhoto> getSmallPhotos() {
            return smallPhotos;
        }

        @Override
        public int getNumberOfSmallPhotos() {
            return 4;
        }

        @Override
        public int getViewType(int position) {
            return SMALL_SINGLE_ROW;
        }
    }

    /**
     * Up to 8 small photos in one item; reports SMALL whatever the position.
     */
    public static class SmallDoubleRows extends PhotoRow {
        private List<AlbumPhoto> smallPhotos;

        @Override
        public void setSmallPhotos(List<AlbumPhoto> smallPhotos) {
            this.smallPhotos = smallPhotos;
        }

        @Override
        public AlbumPhoto getBigPhoto() {
            return null;
        }

        @Override
        public List<AlbumPhoto> getSmallPhotos() {
            return smallPhotos;
        }

        @Override
        public int getNumberOfSmallPhotos() {
            return 8;
        }

        @Override
        public int getViewType(int position) {
            return SMALL;
        }
    }
}
