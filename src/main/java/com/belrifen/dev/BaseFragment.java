package com.belrifen.dev;

import androidx.fragment.app.Fragment;

// Base of the library's fragments; PrintException logs through its activity
public abstract class BaseFragment extends Fragment
{
}
