http://cloud1.phrasebook-app.example/sound/ru_pic.jpg
