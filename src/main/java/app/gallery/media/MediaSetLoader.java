/*
 * Keeps a filtered list of media sets and builds three views of it: one flat item list, one group
 * per album and groups by day. setMediaSets drops sets that have no items. collectImages flattens
 * the remaining sets into the images field. buildDateGroups then sorts that field and groups it by
 * day label, so collectImages must run first or the result is empty. groupImagesByDate applies the
 * same day grouping to a list the caller passes in, using only local collections.
 */
package app.gallery.media;

import android.util.Log;

import app.gallery.browser.GridScene;
import com.lb.library.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.entity.GroupEntity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.TimeFormatter;

public class MediaSetLoader {
	private static MediaSetLoader instance;
	private List<MediaSet> mediaSets;
	/**
	 * Filled by collectImages and sorted in place, newest first, by buildDateGroups.
	 */
	private List<MediaItem> images;
	private List<ImageGroup> mediaGroups;
	private HashMap<String, List<MediaItem>> mapTags;
	private List<GroupEntity> groupEntities;
	private GridScene loader;

	public static MediaSetLoader getInstance() {
		if (instance == null) {
			synchronized (MediaSetLoader.class) {
				if (instance == null) {
					instance = new MediaSetLoader();
				}
			}
		}
		return instance;
	}

	public List<MediaItem> collectImages() {

		// Each call builds a new list and replaces the earlier one; with no sets it stays empty.
		this.images = new ArrayList<>();
		if (this.mediaSets != null && !this.mediaSets.isEmpty()) {

			Iterator<MediaSet> iter = this.mediaSets.iterator();
			while (iter.hasNext()) {
				MediaSet set = iter.next();
				ArrayList<MediaItem> items = set.getItems();
				this.images.addAll(items);

			}
		}
		return images;
	}

	public GridScene getLoader() {
		return loader;
	}




	public List<GroupEntity> buildGroupEntities(){

		this.groupEntities=new ArrayList<>();
		if(this.mediaSets!=null&&!this.mediaSets.isEmpty()){

			Iterator<MediaSet>iter=this.mediaSets.iterator();
			while (iter.hasNext()){
				MediaSet set=iter.next();

				ArrayList<MediaItem> items = set.getItems();
				// Every entry gets group id 0 and is handed the set's own item list.
				GroupEntity groupEntity=new GroupEntity(0,set.name,items);


				groupEntities.add(groupEntity);
			}
		}

		return groupEntities;
	}


	/**
	 * Example: items on days A, A, B, newest first, give keys [A, B] and map A to two items and B
	 * to one. The groups get counts 0 and 1, so the result is A then B. The same sort happens even
	 * when there are no images, and then the result is an empty list.
	 */
	public List<ImageGroup> buildDateGroups() {
		this.mediaGroups = new ArrayList<>();
		List<String> keys = new ArrayList<>();
		this.mapTags = new HashMap<>();
		if (images != null && !images.isEmpty()) {
			// Sorting newest first means day labels are first seen in the loop below from newest
			// to oldest day, and that order is what keys records.
			Collections.sort(images, new Comparator<MediaItem>() {
				@Override
				public int compare(MediaItem lhs, MediaItem rhs) {
					if (lhs.dateTakenMs > rhs.dateTakenMs) {
						return -1;
					} else if (lhs.dateTakenMs < rhs.dateTakenMs) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			//组织初数据
			Iterator<MediaItem> iter = images.iterator();
			while (iter.hasNext()) {

				MediaItem mediaItem = iter.next();
				String s = TimeFormatter.getDayLabel(AppContextHolder.getInstance().getContext(), mediaItem.dateTakenMs);
				// keys keeps each label once, in first-seen order, and its index later becomes the
				// group's position.
				if (!keys.contains(s)) {
					//去除重复
					keys.add(s);
				}
				if (!this.mapTags.containsKey(s)) {
					List<MediaItem> items = new ArrayList<>();
					items.add(mediaItem);
					mapTags.put(s, items);
				} else {
					mapTags.get(s).add(mediaItem);
				}
			}
			// HashMap iteration order is arbitrary. Each group therefore stores its label's index
			// in keys, and the sort below restores newest-day-first order.
			Iterator<String> iterator = mapTags.keySet().iterator();
			while (iterator.hasNext()) {
				String s = iterator.next();
				int count = keys.indexOf(s);
				//一天分一片
				ImageGroup mediaGroup = new ImageGroup();
				Log.d("iterator-s", "s===" + s);
				mediaGroup.setCount(count);
				mediaGroup.setTitle(s);
				mediaGroup.setItems(mapTags.get(s));
				this.mediaGroups.add(mediaGroup);
			}
		}
		// The sort is ascending by the stored position, so index 0, the newest day, comes first.
		Collections.sort(this.mediaGroups, new Comparator<ImageGroup>() {
			@Override
			public int compare(ImageGroup lhs, ImageGroup rhs) {
				if (lhs.getCount() < rhs.getCount()) {
					return -1;
				} else if (lhs.getCount() > rhs.getCount()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		return this.mediaGroups;
	}
	// Groups the given items by day.
	public List<ImageGroup> groupImagesByDate(List<MediaItem> images) {
		// Runs the same steps as buildDateGroups on local collections, so the fields are not
		// touched. The caller's list is sorted in place, newest first, and day labels use
		// MyApplication.instance as the context.
		List<String> keys = new ArrayList<>();
		List<ImageGroup> mediaGroups = new ArrayList<>();
		 HashMap<String, List<MediaItem>> mapTags = new HashMap<>();
		if (images != null && !images.isEmpty()) {
			Collections.sort(images, new Comparator<MediaItem>() {
				@Override
				public int compare(MediaItem lhs, MediaItem rhs) {
					if (lhs.dateTakenMs > rhs.dateTakenMs) {
						return -1;
					} else if (lhs.dateTakenMs < rhs.dateTakenMs) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			//组织初数据
			Iterator<MediaItem> iter = images.iterator();
			while (iter.hasNext()) {

				MediaItem mediaItem = iter.next();
				String s = TimeFormatter.getDayLabel(MyApplication.instance, mediaItem.dateTakenMs);
				if (!keys.contains(s)) {
					//去除重复
					keys.add(s);
				}
				if (!mapTags.containsKey(s)) {
					List<MediaItem> items = new ArrayList<>();
					items.add(mediaItem);
					mapTags.put(s, items);
				} else {
					mapTags.get(s).add(mediaItem);
				}
			}
			Iterator<String> iterator = mapTags.keySet().iterator();
			while (iterator.hasNext()) {
				String s = iterator.next();
				int count = keys.indexOf(s);
				//一天分一片
				ImageGroup mediaGroup = new ImageGroup();
				Log.d("iterator-s","s==="+s);
				mediaGroup.setCount(count);
				mediaGroup.setTitle(s);
				mediaGroup.setItems(mapTags.get(s));
				mediaGroups.add(mediaGroup);
			}
		}
		Collections.sort(mediaGroups, new Comparator<ImageGroup>() {
			@Override
			public int compare(ImageGroup lhs, ImageGroup rhs) {
				if (lhs.getCount() < rhs.getCount()) {
					return -1;
				} else if (lhs.getCount() > rhs.getCount()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		return mediaGroups;
	}

	public void setLoader(GridScene loader) {
		this.loader = loader;
	}

	/**
	 * Copies into a fresh list and keeps only sets whose item list is non-null and non-empty. A
	 * null or empty argument leaves an empty list, so once this has been called, mediaSets is
	 * never null.
	 */
	public void setMediaSets(List<MediaSet> mediaSets) {
		this.mediaSets=new ArrayList<>();
		if (mediaSets != null && !mediaSets.isEmpty()) {
			//滤除空数据
			for(MediaSet set:mediaSets){
				if(set.getItems()!=null&&!set.getItems().isEmpty()){
					this.mediaSets.add(set);
				}
			}
		}
	}
}
