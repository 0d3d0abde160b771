package com.fenveno.playback;

import com.fenveno.aofbase.Aof_BaseActivity;

public class AofPlaybackActivity extends Aof_BaseActivity {}
