package com.syrovio.framework.view.fragment;

import androidx.fragment.app.Fragment;

/**
 * 相册视频详情
 */
public class VideoDetailFragment extends Fragment {
}
