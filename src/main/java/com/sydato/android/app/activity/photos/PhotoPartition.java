/*
 * Splits an album's cached photos into small, medium and large groups by like count and lays them
 * out as rows of one big photo plus small fillers. The constructor does all the work in a fixed
 * order: two average-based splits, redistribute so there are enough small photos, sort each group
 * newest first, build the rows, then write the photos back to the cache. getViewTypes reads the
 * finished rows afterwards. If the cache has no photos, the groups stay null, no rows are built
 * and getViewTypes returns an empty list.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;

import com.sydato.android.cache.AlbumPhotoCache;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PhotoPartition {

    private LinkedList<AlbumPhoto> smallPhotos;
    private LinkedList<AlbumPhoto> mediumPhotos;
    private LinkedList<AlbumPhoto> largePhotos;
    private List<PhotoRow> photoRows = new ArrayList<>();

    /**
     * Result of one split: photos strictly above the threshold and photos at or below it.
     */
    private class Partition {
        public LinkedList<AlbumPhoto> biggerGroup;
        public LinkedList<AlbumPhoto> smallerGroup;

        public Partition(LinkedList<AlbumPhoto> biggerGroup, LinkedList<AlbumPhoto> smallerGroup) {
            this.biggerGroup = biggerGroup;
            this.smallerGroup = smallerGroup;
        }
    }

    /**
     * Orders most-liked first, so after sortByLike the last element of each group has the fewest
     * likes.
     */
    private final Comparator<AlbumPhoto> photoLikeComparator = new Comparator<AlbumPhoto>() {
        @Override
        public int compare(final AlbumPhoto photo1, final AlbumPhoto photo2) {
            return photo2.getLikeCount().compareTo(photo1.getLikeCount());
        }
    };

    /**
     * Orders by upload time, largest value first, which is the order rows are built in.
     */
    private final Comparator<AlbumPhoto> photoUploadedComparator = new Comparator<AlbumPhoto>() {
        @Override
        public int compare(final AlbumPhoto photo1, final AlbumPhoto photo2) {
            return (photo2.getUploaded() == photo1.getUploaded()) ? 0 : (photo1.getUploaded() < photo2.getUploaded()) ? 1 : -1;
        }
    };

    public PhotoPartition(final Context context, long albumId) {
        AlbumPhotoCache cache = new AlbumPhotoCache(context, albumId);

        if (cache != null) {
            List<AlbumPhoto> photos = cache.getPhotos();

            if (photos != null && !photos.isEmpty()) {

                // Example with likes 0, 1, 2, 5 and 12: the average 4 puts 0, 1 and 2 in small;
                // the rest average 8.5, so 5 becomes medium and 12 large. One medium and one large
                // need 6 fillers but only 3 small photos exist, so redistribute moves 5 into
                // small.
                double threshold = calculateAverage(photos);
                Partition partition = partitionByThreshold(photos, threshold);
                smallPhotos = partition.smallerGroup;

                threshold = calculateAverage(partition.biggerGroup);
                partition = partitionByThreshold(partition.biggerGroup, threshold);
                mediumPhotos = partition.smallerGroup;
                largePhotos = partition.biggerGroup;

                redistribute(); //redistribute if necessary
                sortByUploaded(); // default is uploaded time
                createPhotoRows();

                // Written after createPhotoRows because the group lists hold the same photo
                // objects as this list, and those objects now carry their row positions.
                cache.write(photos);
            }

            cache.close();
        }
    }

    /**
     * On an empty list the double division 0/0 gives NaN; a NaN threshold makes every comparison
     * false, but the list being split is then empty anyway. Null photos add zero likes yet still
     * count in the size.
     */
    public double calculateAverage(final List<AlbumPhoto> photos) {
        double average = 0;

        if (photos != null) {
            int sum = 0;
            for (AlbumPhoto photo : photos) {
                sum += (photo != null) ? photo.getLikeCount() : 0;
            }

            average = ((double) sum / (double) photos.size());
        }

        return average;
    }

    public Partition partitionByThreshold(final List<AlbumPhoto> photos, double threshold) {
        LinkedList<AlbumPhoto> biggerGroup = new LinkedList<>();
        LinkedList<AlbumPhoto> smallerGroup = new LinkedList<>();

        for (AlbumPhoto photo : photos) {
            if (photo != null) {
                // Strictly greater, so a photo exactly at the average goes to the smaller group,
                // and if all photos have equal likes every one is small.
                if ((double) photo.getLikeCount() > threshold) {
                    biggerGroup.add(photo);
                } else {
                    smallerGroup.add(photo);
                }
            }
        }

        return new Partition(biggerGroup, smallerGroup);
    }

    private void sortByLike() {
        Collections.sort(smallPhotos, photoLikeComparator);
        Collections.sort(mediumPhotos, photoLikeComparator);
        Collections.sort(largePhotos, photoLikeComparator);
    }

    private void sortByUploaded() {
        Collections.sort(smallPhotos, photoUploadedComparator);
        Collections.sort(mediumPhotos, photoUploadedComparator);
        Collections.sort(largePhotos, photoUploadedComparator);
    }

    /**
     * Like count allocation must be valid based on predetermined rules
     * Needs redistribution in this case:
     * 1. Invalid allocation of photos
     * 2. Not enough small-sized photo to fill incomplete rows
     */
    private void redistribute() {
        if (!isValidDistribution()) {

            // Sorting by likes first makes each removeLast take the least-liked photo of its
            // group.
            sortByLike();
            while (!isValidDistribution()) {
                // demote medium-sized photos first, then large-sized ones
                if (!mediumPhotos.isEmpty()) {
                    // Demoting a medium photo lowers the required fillers by 4 and adds one small
                    // photo, so the gap closes by 5, against 3 for a large one.
                    popLastPushToFirst(mediumPhotos, smallPhotos);
                    continue;
                }

                // The loop always ends: each pass empties one photo from medium or large, and once
                // both are empty the requirement is 0.
                if (!largePhotos.isEmpty()) {
                    popLastPushToFirst(largePhotos, smallPhotos);
                }
            }
        }
    }

    /**
     * Order in the destination does not decide the layout, since sortByUploaded re-sorts every
     * group afterwards.
     */
    private void popLastPushToFirst(LinkedList<AlbumPhoto> source, LinkedList<AlbumPhoto> destination) {
        AlbumPhoto photo = source.removeLast(); //smallest like count
        destination.addFirst(photo); //insert smallest like count at the beginning of destination
    }

    /**
     * Checks that there are enough small photos to fill the rows of the medium and large photos
     * @return true if valid distribution, false otherwise
     */
    private boolean isValidDistribution() {
        // Each medium row takes 4 small photos and each large row 2, matching PhotoRow; for
        // example 2 medium and 1 large need 10 small photos.
        int requiredFillers = mediumPhotos.size() * 4 + largePhotos.size() * 2;
        return requiredFillers <= smallPhotos.size();
    }

    /**
     * Row index parity picks the left or right variant, so consecutive big rows alternate sides.
     */
    public List<Integer> getViewTypes() {
        List<Integer> viewTypes = new ArrayList<>(photoRows.size());

        for (int i = 0; i < photoRows.size(); i++) {
            viewTypes.add(photoRows.get(i).getViewType(i));
        }

        return viewTypes;
    }

    private void createPhotoRows() {
        // Stops when small photos run out; because redistribute leaves at least 4 small per medium
        // and 2 per large, and big rows are always chosen before small-only rows, every medium and
        // large photo gets a row first.
        while (!smallPhotos.isEmpty()) {
            PhotoRow photoRow = getNextPhotoRow();
            fillInPhotoRow(photoRow);
            photoRows.add(photoRow);
        }

        // Mutate rows with their position
        for (int i = 0; i < photoRows.size(); i++) {
            // The index stored on each photo matches the row's position used by getViewTypes.
            PhotoRow photoRow = photoRows.get(i);

            //big photo
            if (photoRow.getBigPhoto() != null) {
                photoRow.getBigPhoto().setRowPosition(i);
            }

            //small photo
            for (AlbumPhoto smallPhoto : photoRow.getSmallPhotos()) {
                smallPhoto.setRowPosition(i);
            }
        }
    }

    /**
     * With both big groups non-empty the newer head wins, ties going to large; each group is
     * sorted newest first, so peekFirst is its newest. With only small photos left, 6 remaining
     * give a double row that takes all 6, while 4 give a single row.
     */
    private PhotoRow getNextPhotoRow() {
        if (!largePhotos.isEmpty() && !mediumPhotos.isEmpty()) {
            // sort by recently uploaded
            AlbumPhoto largePhoto = largePhotos.peekFirst();
            AlbumPhoto mediumPhoto = mediumPhotos.peekFirst();
            return (largePhoto.getUploaded() >= mediumPhoto.getUploaded()) ? new PhotoRow.Large(largePhotos.removeFirst()) : new PhotoRow.Medium(mediumPhotos.removeFirst());
        } else if (!largePhotos.isEmpty()) {
            return new PhotoRow.Large(largePhotos.removeFirst());
        } else if (!mediumPhotos.isEmpty()) {
            return new PhotoRow.Medium(mediumPhotos.removeFirst());
        } else {
            // more than 4 small photos fill a double row
            return (smallPhotos.size() > 4) ? new PhotoRow.SmallDoubleRows() : new PhotoRow.SmallSingleRow();
        }
    }

    private void fillInPhotoRow(PhotoRow photoRow) {
        List<AlbumPhoto> smallRow = new ArrayList<>();
        // The count this row asks for; the last row gets fewer when the list runs short.
        int rows = photoRow.getNumberOfSmallPhotos();

        for (int j = 0; j < rows; j++) {
            if (!smallPhotos.isEmpty()) {
                smallRow.add(smallPhotos.removeFirst());
            }
        }

        photoRow.setSmallPhotos(smallRow);
    }
}
